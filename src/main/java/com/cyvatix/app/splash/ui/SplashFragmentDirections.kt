/*
 * Builds the navigation actions for the splash screen, each pairing a navigation action id with an
 * argument Bundle. The private constructor leaves the companion factories as the only entry point,
 * and restart and relogin delegate to the app-wide MobileNavigationDirections.
 */
package com.cyvatix.app.splash.ui

import android.os.Bundle

import androidx.navigation.NavDirections

import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

class SplashFragmentDirections private constructor() {
    private data class SplashToLogin(val isRelogin: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.splash_to_login

        override fun getArguments(): Bundle {
            // A fresh Bundle is built on each call, so is_relogin is always present;
            // splashToLogin() with no argument, as SplashFragment calls it, stores false.
            val result = Bundle()
            result.putBoolean("is_relogin", this.isRelogin)
            return result
        }
    }

    private data class SplashToAppointments(val isArchive: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.splash_to_appointments

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("is_archive", this.isArchive)
            return result
        }
    }

    companion object {
        fun splashToLogin(isRelogin: Boolean = false): NavDirections =
            SplashToLogin(isRelogin)

        fun splashToAppointments(isArchive: Boolean = false): NavDirections =
            SplashToAppointments(isArchive)

        fun restart(): NavDirections = MobileNavigationDirections.restart()

        fun relogin(isRelogin: Boolean = false): NavDirections =
            MobileNavigationDirections.relogin(isRelogin)
    }
}
