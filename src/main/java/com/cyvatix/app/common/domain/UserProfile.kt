/*
 * Gson model of a user profile, mapping snake_case JSON keys onto these properties. Every field
 * except userId is nullable, and the nested inspection_center object is parsed through
 * InspectionCenter's own mapping.
 */
package com.cyvatix.app.common.domain

import com.google.gson.annotations.SerializedName

data class UserProfile(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("inspection_center") val inspectionCenter: InspectionCenter?
)
