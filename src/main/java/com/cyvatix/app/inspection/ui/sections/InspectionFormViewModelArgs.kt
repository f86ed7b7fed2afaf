/*
 * Holds the appointment id, inspection type and optional preselected section id.
 */
package com.cyvatix.app.inspection.ui.sections

data class InspectionFormViewModelArgs(
    val appointmentId: Long,
    val inspectionType: String,
    val selectedSectionId: String?
)
