/*
 * Supplies navigation actions for the send-inspection screen: a local action to appointments that
 * packs an archive flag into its arguments Bundle, and restart and relogin actions handed off to
 * the app-wide directions.
 */
package com.cyvatix.app.inspection.ui.send

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

class SendInspectionFragmentDirections private constructor() {


    companion object {
        fun sendToAppointments(isArchive: Boolean = false): NavDirections =
                SendToAppointments(
                    isArchive
                )
        fun restart(): NavDirections =
            MobileNavigationDirections.restart()
        fun relogin(isRelogin: Boolean = false): NavDirections
                = MobileNavigationDirections.relogin(
            isRelogin
        )
    }

    private data class SendToAppointments(val isArchive: Boolean = false) : NavDirections {
        override fun getActionId(): Int = R.id.send_to_appointments
        override fun getArguments(): Bundle  {
            val result = Bundle()
            // The flag is always written under is_archive, so the target still receives false when
            // callers omit it.
            result.putBoolean("is_archive", isArchive)
            return result
        }
    }
}
