package com.cyvatix.app.common.api

import com.google.gson.annotations.SerializedName

/**
 * The body of a failed response; any of the fields may be absent.
 */
data class ApiErrorResponse(
    @SerializedName("message") val message: String?,
    @SerializedName("error") val error: String?,
    @SerializedName("result") val result: String?,
)
