/*
 * Body of the photo key POST, tying an uploaded file's key to a form field with an optional
 * comment.
 */
package com.cyvatix.app.upload.gateway

import com.google.gson.annotations.SerializedName

data class InspectionUploadedPhotoKeyRequest(
    @SerializedName("file_key") val uploadedPhotoKey: String,
    @SerializedName("field_id") val fieldId: Int,
    @SerializedName("comment") val comment: String?,
    @SerializedName("mimetype") val mimetype: String
)
