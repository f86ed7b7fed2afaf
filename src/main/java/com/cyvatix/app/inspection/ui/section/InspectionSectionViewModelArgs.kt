/*
 * Immutable holder for an appointment id, inspection type and section id, compared by value.
 */
package com.cyvatix.app.inspection.ui.section

data class InspectionSectionViewModelArgs(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String)
