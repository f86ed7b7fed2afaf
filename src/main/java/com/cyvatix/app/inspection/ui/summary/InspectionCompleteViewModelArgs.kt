/*
 * Identifies the appointment the view model loads, plus its inspection type.
 */
package com.cyvatix.app.inspection.ui.summary

data class InspectionCompleteViewModelArgs(
  val appointmentId: Long,
  val inspectionType: String
)
