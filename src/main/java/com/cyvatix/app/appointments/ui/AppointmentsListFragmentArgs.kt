/*
 * Carries the archive flag for the appointments list screen and converts it to and from a Bundle
 * under the "is_archive" key. A bundle without that key reads as false, the same as the default.
 */
package com.cyvatix.app.appointments.ui

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

data class AppointmentsListFragmentArgs(
    val isArchive: Boolean = false,
) : NavArgs {
    fun toBundle(): Bundle = bundleOf(
        "is_archive" to this.isArchive
    )

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AppointmentsListFragmentArgs {
            bundle.classLoader = AppointmentsListFragmentArgs::class.java.classLoader
            val __isArchive: Boolean
            // An absent key falls back to false, matching the constructor default.
            if (bundle.containsKey("is_archive")) {
                __isArchive = bundle.getBoolean("is_archive")
            } else {
                __isArchive = false
            }
            return AppointmentsListFragmentArgs(
                isArchive = __isArchive
            )
        }
    }
}
