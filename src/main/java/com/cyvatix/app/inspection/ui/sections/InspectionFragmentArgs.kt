/*
 * Holds the three arguments the inspection screen receives and converts them to and from a Bundle
 * under fixed string keys. toBundle writes each field under its key and fromBundle reads the same
 * keys back, so the key names must match in both for a round trip to work. fromBundle throws
 * IllegalArgumentException if any key is absent, or if inspection_type is present but null.
 */
package com.cyvatix.app.inspection.ui.sections

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class InspectionFragmentArgs(
    val appointmentId: Long,
    val inspectionType: String,
    val selectedSectionId: String?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("selected_section_id", this.selectedSectionId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InspectionFragmentArgs {
            // The class loader is set before any value is read, so the bundle's contents are
            // unpacked with this class's loader.
            bundle.classLoader = InspectionFragmentArgs::class.java.classLoader
            val __appointmentId : Long
            // Absence is checked before reading because getLong would otherwise return 0 for a
            // missing key.
            if (bundle.containsKey("appointment_id")) {
                __appointmentId = bundle.getLong("appointment_id")
            } else {
                throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
            }
            val __inspectionType : String?
            if (bundle.containsKey("inspection_type")) {
                __inspectionType = bundle.getString("inspection_type")
                if (__inspectionType == null) {
                    throw IllegalArgumentException("Argument \"inspection_type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inspection_type\" is missing and does not have an android:defaultValue")
            }
            val __selectedSectionId : String?
            if (bundle.containsKey("selected_section_id")) {
                // The key must be present, but unlike inspection_type a null value stored under it
                // is accepted.
                __selectedSectionId = bundle.getString("selected_section_id")
            } else {
                throw IllegalArgumentException("Required argument \"selected_section_id\" is missing and does not have an android:defaultValue")
            }
            return InspectionFragmentArgs(__appointmentId, __inspectionType, __selectedSectionId)
        }
    }
}
