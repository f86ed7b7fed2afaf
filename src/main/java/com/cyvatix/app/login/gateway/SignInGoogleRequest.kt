package com.cyvatix.app.login.gateway

import com.google.gson.annotations.SerializedName

/**
 * Carries the Google ID token.
 */
data class SignInGoogleRequest(@SerializedName("token") val token: String)
