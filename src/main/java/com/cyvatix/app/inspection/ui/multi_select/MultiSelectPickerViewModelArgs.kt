package com.cyvatix.app.inspection.ui.multi_select

/**
 * Identifies the inspection, section and field that the picker edits.
 */
data class MultiSelectPickerViewModelArgs(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val fieldName: String,
    val fieldId: Int
)
