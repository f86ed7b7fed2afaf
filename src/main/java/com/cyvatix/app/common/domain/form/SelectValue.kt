package com.cyvatix.app.common.domain.form

import androidx.annotation.Keep
import com.cyvatix.app.common.domain.expressions.IBoolExpression

/**
 * A value that can be selected in a single or multi select.
 */
@Keep
data class SelectValue(
  val id: Int,
  val title: String,
  val isActive: IBoolExpression?,
)
