/*
 * Gson model whose settings JSON object deserializes straight into UserProfile.
 */
package com.cyvatix.app.login.gateway

import com.google.gson.annotations.SerializedName
import com.cyvatix.app.common.domain.UserProfile

data class ProfileAPIResponse(@SerializedName("settings") val profile: UserProfile)
