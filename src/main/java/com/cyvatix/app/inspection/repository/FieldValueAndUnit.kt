/*
 * Pairs a form field value with an optional unit id, which Gson reads and writes as value and
 * unit_id.
 */
package com.cyvatix.app.inspection.repository

import com.google.gson.annotations.SerializedName
import com.cyvatix.app.common.domain.form.FieldValue

data class FieldValueAndUnit(

    @SerializedName("value")
    val value: FieldValue,

    @SerializedName("unit_id")
    val unitId: Int?
)
