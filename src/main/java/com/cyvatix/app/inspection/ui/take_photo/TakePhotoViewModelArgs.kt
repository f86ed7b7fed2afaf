/*
 * Holds the inputs a take-photo view model is created with, including whether a comment may be
 * added.
 */
package com.cyvatix.app.inspection.ui.take_photo

data class TakePhotoViewModelArgs(
        val appointmentId: Long,
        val inspectionType: String,
        val sectionId: String,
        val fieldName: String,
        val fieldId: Int,
        val commentAllowed: Boolean
)
