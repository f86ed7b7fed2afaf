/*
 * A Gson request body for a password sign-in, carrying the email and password fields.
 */
package com.cyvatix.app.login.gateway

import com.google.gson.annotations.SerializedName

data class LoginAPIRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
)
