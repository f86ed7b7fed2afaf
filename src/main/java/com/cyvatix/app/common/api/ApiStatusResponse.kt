/*
 * Gson-mapped server reply holding a nullable status and a nullable error text.
 */
package com.cyvatix.app.common.api

import com.google.gson.annotations.SerializedName

data class ApiStatusResponse(@SerializedName("status") val status: String?,
                             @SerializedName("error") val error: String?)
