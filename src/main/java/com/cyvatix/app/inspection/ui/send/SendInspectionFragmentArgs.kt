/*
 * Holds the two navigation arguments of SendInspectionFragment and converts them to and from a
 * Bundle under the keys appointment_id and start_upload. Both arguments are required, and reading
 * a Bundle that lacks either key throws IllegalArgumentException.
 */
package com.cyvatix.app.inspection.ui.send

import android.os.Bundle
import androidx.navigation.NavArgs

data class SendInspectionFragmentArgs(
    val appointmentId: Long,
    val startUpload: Boolean
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putBoolean("start_upload", this.startUpload)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SendInspectionFragmentArgs {
            // The bundle's class loader is set to this class's loader before any values are read.
            bundle.classLoader = SendInspectionFragmentArgs::class.java.classLoader
            val __appointmentId : Long
            // The key is checked explicitly because getLong would silently return 0 for a missing
            // key.
            if (bundle.containsKey("appointment_id")) {
                __appointmentId = bundle.getLong("appointment_id")
            } else {
                throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
            }
            val __startUpload : Boolean
            // As with the appointment id, getBoolean would return false for a missing key, so
            // absence is rejected instead.
            if (bundle.containsKey("start_upload")) {
                __startUpload = bundle.getBoolean("start_upload")
            } else {
                throw IllegalArgumentException("Required argument \"start_upload\" is missing and does not have an android:defaultValue")
            }
            return SendInspectionFragmentArgs(__appointmentId, __startUpload)
        }
    }
}
