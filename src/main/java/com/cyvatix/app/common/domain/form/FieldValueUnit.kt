package com.cyvatix.app.common.domain.form

import androidx.annotation.Keep

/**
 * A unit that a field's value can be given in, e.g. "km" or "miles".
 */
@Keep
data class FieldValueUnit(
  val id: Int,
  val name: String,
)
