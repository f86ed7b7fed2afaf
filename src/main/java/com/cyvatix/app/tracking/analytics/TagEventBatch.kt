/*
 * Groups tag events under one send-time stamp; Gson writes the list under the key data.
 */
package com.cyvatix.app.tracking.analytics

import com.google.gson.annotations.SerializedName

data class TagEventBatch(
    @SerializedName("utc_now")
    val utcNow: Int,
    @SerializedName("data")
    val eventList: MutableList<TagEvent>
)
