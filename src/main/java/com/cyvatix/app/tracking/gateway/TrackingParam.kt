/*
 * One location sample in a movement report. Coordinates travel as strings and the inspection id
 * may be null.
 */
package com.cyvatix.app.tracking.gateway

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings a null activeInspectionId is omitted from the JSON rather than
 * written as null.
 */
data class TrackingParam(
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("accuracy")
    val accuracy: Int,
    @SerializedName("utc")
    val utc: Long,
    @SerializedName("active_inspection_id")
    val activeInspectionId: Long?
)
