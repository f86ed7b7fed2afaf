/*
 * One field's value in the inspection form upload body, written by Gson under the short JSON keys
 * annotated below.
 */
package com.cyvatix.app.upload.gateway

import com.google.gson.annotations.SerializedName
import com.cyvatix.app.common.domain.form.FieldValue

data class FieldValueApiRequest(
    @SerializedName("group") val sectionId: String,
    @SerializedName("val") val value: FieldValue,
    @SerializedName("unit_id") val unitId: Int?,
    @SerializedName("field_id") val fieldId: Int,
)
