/*
 * One analytics event, serialized by Gson under snake_case keys. Only the event name is required;
 * every other field has a default.
 */
package com.cyvatix.app.tracking.analytics

import com.google.gson.annotations.SerializedName

data class TagEvent(
    @SerializedName("event")
    val event: String,
    @SerializedName("param_1")
    val param1: String? = null,
    @SerializedName("param_2")
    val param2: String? = null,
    @SerializedName("utc_now")
    val utcNow: Int = (System.currentTimeMillis() / 1000).toInt(),
    @SerializedName("online")
    val online : Boolean = true,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("device_adid")
    val deviceAdid: String? = null

)
