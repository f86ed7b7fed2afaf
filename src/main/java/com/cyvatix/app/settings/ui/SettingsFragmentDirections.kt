/*
 * Builds the navigation actions that leave the settings screen: each factory returns a
 * NavDirections pairing an action id with its arguments, while restart and relogin are handed on
 * to MobileNavigationDirections.
 */
package com.cyvatix.app.settings.ui

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

/**
 * The private constructor leaves the companion factories as the only way in.
 */
class SettingsFragmentDirections private constructor() {
    companion object {
        fun settingsToAppointments(isArchive: Boolean = false): NavDirections {
            return SettingsToAppointments(isArchive)
        }

        fun settingsToSplash(): NavDirections = ActionOnlyNavDirections(R.id.settings_to_splash)

        fun settingsToTrackingMap(): NavDirections = ActionOnlyNavDirections(R.id.settings_to_tracking_map)

        fun restart() = MobileNavigationDirections.restart()

        fun relogin(isRelogin: Boolean = false) = MobileNavigationDirections.relogin(isRelogin)
    }

    /**
     * Only the appointments action carries an argument, so it needs its own NavDirections;
     * getArguments builds a new Bundle on each call, so settingsToAppointments() yields
     * is_archive=false.
     */
    private data class SettingsToAppointments(
        val isArchive: Boolean = false
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("is_archive", this.isArchive)
            return result
        }

        override fun getActionId(): Int  = R.id.settings_to_appointments
    }
}
