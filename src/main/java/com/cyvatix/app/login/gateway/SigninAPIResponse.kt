/*
 * Gson model of the email/password sign-in reply, with nullable fields.
 */
package com.cyvatix.app.login.gateway

import com.google.gson.annotations.SerializedName

data class SigninAPIResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("result") val result: String?,
)
