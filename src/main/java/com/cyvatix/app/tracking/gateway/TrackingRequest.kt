/*
 * Movement report body: a send-time stamp plus the list of location samples that trackMovement
 * posts.
 */
package com.cyvatix.app.tracking.gateway

import com.google.gson.annotations.SerializedName

data class TrackingRequest(
    @SerializedName("utc")
    val utc: Long,
    @SerializedName("locations")
    val locations: List<TrackingParam>
)
