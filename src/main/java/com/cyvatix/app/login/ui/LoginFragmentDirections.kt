/*
 * Builds the navigation actions the login screen can fire. Two local actions lead to appointments,
 * and each puts an is_archive flag in its Bundle. The restart and relogin actions are taken from
 * the app-wide graph's directions instead of being defined here.
 */
package com.cyvatix.app.login.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

/**
 * The private constructor blocks instances, so callers use only the companion factories.
 */
class LoginFragmentDirections private constructor() {

    private data class LoginToAppointments(
        val isArchive: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.login_to_appointments

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("is_archive", this.isArchive)
            return result
        }
    }

    /**
     * Differs from LoginToAppointments only in its action id; its argument Bundle is built the
     * same way.
     */
    private data class ReloginToAppointments(
        val isArchive: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.relogin_to_appointments
        override fun getArguments(): Bundle {
            val bundle = Bundle()
            bundle.putBoolean("is_archive", isArchive)
            return bundle
        }
    }

    companion object {
        fun loginToAppointments(
            isArchive: Boolean = false
        ): NavDirections = LoginToAppointments(isArchive)

        fun restart(): NavDirections {
            return MobileNavigationDirections.restart()
        }

        fun reloginToAppointments(isArchive: Boolean = false): NavDirections {
            return ReloginToAppointments(isArchive)
        }

        /**
         * Passes the flag unchanged to the shared graph's relogin action rather than defining a
         * local one.
         */
        fun relogin(isRelogin: Boolean = false): NavDirections {
            return MobileNavigationDirections.relogin(isRelogin)
        }
    }
}
