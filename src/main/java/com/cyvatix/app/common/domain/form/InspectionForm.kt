package com.cyvatix.app.common.domain.form

import androidx.annotation.Keep

/**
 * A list of inspection sections representing the layout of an inspection schedule
 */
@Keep
data class InspectionForm(
  val type: String,
  val sections: List<InspectionSection>,
)
