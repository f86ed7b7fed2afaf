/*
 * Gson-parsed reply of the photo URL GET: target URL, optional status and form fields.
 */
package com.cyvatix.app.upload.gateway

import com.google.gson.annotations.SerializedName

data class PhotoUrlApiResponse(
    @SerializedName("url") val url: String,
    @SerializedName("status") val status: String?,
    @SerializedName("fields") val fields: Map<String, String>
)
