package com.cyvatix.app.upload.gateway

data class UploadUrlParams(
    val url: String,
    val formFields: Map<String, String>, //s3 upload ones
)
