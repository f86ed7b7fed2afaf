/*
 * Builds the navigation requests for the appointments list screen. Each companion factory wraps
 * its arguments in a private NavDirections type that pairs an action id with a Bundle, so callers
 * only see the NavDirections interface. Restart and relogin are handed off to the shared
 * MobileNavigationDirections instead of being defined here.
 */
package com.cyvatix.app.appointments.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

/**
 * The private constructor keeps outside code from creating instances, so only the companion
 * factories are used.
 */
class AppointmentsListFragmentDirections private constructor() {

    private data class AppointmentsToAppointments(
        val isArchive: Boolean = false
    ) : NavDirections {
        override fun getActionId() = R.id.appointments_to_appointments

        override fun getArguments() = Bundle().apply {
            // The receiving screen reads values by these key strings, so a renamed key would
            // silently drop the argument.
            putBoolean("is_archive", isArchive)
        }
    }

    private data class AppointmentsToSend(
        val appointmentId: Long,
        val startUpload: Boolean
    ) : NavDirections {
        override fun getActionId() = R.id.appointments_to_send

        override fun getArguments() = Bundle().apply {
            putLong("appointment_id", appointmentId)
            putBoolean("start_upload", startUpload)
        }
    }

    private data class AppointmentsToInspection(
        val appointmentId: Long,
        val inspectionType: String,
        val selectedSectionId: String?
    ) : NavDirections {
        override fun getActionId() = R.id.appointments_to_inspection

        override fun getArguments() = Bundle().apply {
            putLong("appointment_id", appointmentId)
            putString("inspection_type", inspectionType)
            // selectedSectionId may be null, and the key is stored even then, with a null value.
            putString("selected_section_id", selectedSectionId)
        }
    }

    companion object {

        fun appointmentsToSettings(): NavDirections =
            ActionOnlyNavDirections(R.id.appointments_to_settings)

        /**
         * isArchive defaults to false, so a call with no argument opens the list that is not
         * archived.
         */
        fun appointmentsToAppointments(isArchive: Boolean = false): NavDirections =
            AppointmentsToAppointments(isArchive)

        fun appointmentsToSend(appointmentId: Long, startUpload: Boolean): NavDirections =
            AppointmentsToSend(appointmentId, startUpload)

        fun appointmentsToInspection(
            appointmentId: Long,
            inspectionType: String,
            selectedSectionId: String?
        ): NavDirections = AppointmentsToInspection(appointmentId, inspectionType, selectedSectionId)

        /**
         * Delegates to the app-wide directions, so this screen issues the same restart action as
         * the rest of the app.
         */
        fun restart(): NavDirections = MobileNavigationDirections.restart()

        fun relogin(isRelogin: Boolean = false): NavDirections =
            MobileNavigationDirections.relogin(isRelogin)
    }
}
