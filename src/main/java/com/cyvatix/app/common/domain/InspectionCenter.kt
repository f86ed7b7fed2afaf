/*
 * Gson maps the JSON keys address and phones here; either may be null.
 */
package com.cyvatix.app.common.domain

import com.google.gson.annotations.SerializedName

data class InspectionCenter(
    @SerializedName("address") val address: String?,
    @SerializedName("phones") val phones: List<String>?
)
