/*
 * Carries the archive flag that chooses which local appointments the view model streams.
 */
package com.cyvatix.app.appointments.ui

data class AppointmentsViewModelArgs(val isArchive: Boolean)
