/*
 * A Gson request body that sends the one-time code under the key "code".
 */
package com.cyvatix.app.login.gateway

import com.google.gson.annotations.SerializedName

data class AuthOtpRequest(@SerializedName("code") val code: String)
