/*
 * Holds the appointment id and unique activity id given to SendInspectionViewModel.
 */
package com.cyvatix.app.inspection.ui.send

data class SendInspectionViewModelArgs(
        val appointmentId: Long,
        val uniqueActivityId: Int)
