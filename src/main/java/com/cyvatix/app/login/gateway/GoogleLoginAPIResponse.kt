/*
 * Gson model of the Google sign-in reply; every field is nullable.
 */
package com.cyvatix.app.login.gateway

import com.google.gson.annotations.SerializedName

data class GoogleLoginAPIResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("result") val result: String?,
    @SerializedName("otp_required") val otpRequired: Boolean?,
)
