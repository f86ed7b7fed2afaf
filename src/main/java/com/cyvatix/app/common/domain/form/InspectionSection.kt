package com.cyvatix.app.common.domain.form

import androidx.annotation.Keep

/**
 * A section is a list of fields within an inspection form.
 */
@Keep
data class InspectionSection(
  val id: String,
  val title: String,
  val index: Int,
  var completed: Boolean,
  var isSelected: Boolean,
  val fields: List<FormField>
) {

  companion object {

    /**
     * isCompleteAndSend compares against this id, so any section given it is treated as the
     * completing pseudo-section.
     */
    const val completeSectionId = "complete"

    /**
     * The pseudo-section has no fields and an empty title, and always starts unselected.
     */
    fun completeSection(
      index: Int,
      completed: Boolean,
    ) = InspectionSection(
      id = completeSectionId,
      title = "",
      index = index,
      completed = completed,
      isSelected = false,
      fields = emptyList()
    )
  }

  /**
   * @return true if this section is a pseudo-last section for completing and
   * sending this schedule.
   */
  val isCompleteAndSend: Boolean
    get() = id == completeSectionId
}
