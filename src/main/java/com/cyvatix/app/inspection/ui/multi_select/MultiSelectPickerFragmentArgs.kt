/*
 * Carries the seven navigation arguments of the multi-select picker and converts them to and from
 * a Bundle. toBundle writes each property under a fixed snake_case key and fromBundle reads the
 * same keys back, so the two key sets must change together. fromBundle treats every argument as
 * required: a missing key, or a null under a string key, throws IllegalArgumentException instead
 * of falling back to a default.
 */
package com.cyvatix.app.inspection.ui.multi_select

import android.os.Bundle
import androidx.navigation.NavArgs

data class MultiSelectPickerFragmentArgs(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val sectionIndex: Int,
    val totalSections: Int,
    val fieldName: String,
    val fieldId: Int
) : NavArgs {
    /**
     * A bundle from toBundle passed to fromBundle yields an equal instance, since every property
     * is written under the key that fromBundle reads.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("section_id", this.sectionId)
        result.putInt("section_index", this.sectionIndex)
        result.putInt("total_sections", this.totalSections)
        result.putString("field_name", this.fieldName)
        result.putInt("field_id", this.fieldId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MultiSelectPickerFragmentArgs {
            // The class loader is set before any read, so the bundle unpacks its contents with
            // this app's loader.
            bundle.setClassLoader(MultiSelectPickerFragmentArgs::class.java.classLoader)
            val __appointmentId : Long
            // The key check is needed because getLong returns 0 for an absent key, which could not
            // be told apart from a real appointment id of 0.
            if (bundle.containsKey("appointment_id")) {
                __appointmentId = bundle.getLong("appointment_id")
            } else {
                throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
            }
            val __inspectionType : String?
            if (bundle.containsKey("inspection_type")) {
                // getString gives null both for an absent key and for a stored null, so the key
                // check comes first and this null check catches the "present but null" case.
                __inspectionType = bundle.getString("inspection_type")
                if (__inspectionType == null) {
                    throw IllegalArgumentException("Argument \"inspection_type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inspection_type\" is missing and does not have an android:defaultValue")
            }
            val __sectionId : String?
            if (bundle.containsKey("section_id")) {
                __sectionId = bundle.getString("section_id")
                if (__sectionId == null) {
                    throw IllegalArgumentException("Argument \"section_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section_id\" is missing and does not have an android:defaultValue")
            }
            val __sectionIndex : Int
            // An index of 0 is a valid value, so absence can only be detected through containsKey,
            // not through getInt's 0 result.
            if (bundle.containsKey("section_index")) {
                __sectionIndex = bundle.getInt("section_index")
            } else {
                throw IllegalArgumentException("Required argument \"section_index\" is missing and does not have an android:defaultValue")
            }
            val __totalSections : Int
            if (bundle.containsKey("total_sections")) {
                __totalSections = bundle.getInt("total_sections")
            } else {
                throw IllegalArgumentException("Required argument \"total_sections\" is missing and does not have an android:defaultValue")
            }
            val __fieldName : String?
            if (bundle.containsKey("field_name")) {
                __fieldName = bundle.getString("field_name")
                if (__fieldName == null) {
                    throw IllegalArgumentException("Argument \"field_name\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"field_name\" is missing and does not have an android:defaultValue")
            }
            val __fieldId : Int
            // fieldId follows the same rule as the other ints: a missing key throws rather than
            // reading as 0.
            if (bundle.containsKey("field_id")) {
                __fieldId = bundle.getInt("field_id")
            } else {
                throw IllegalArgumentException("Required argument \"field_id\" is missing and does not have an android:defaultValue")
            }
            // Arguments are passed by position and must stay in the constructor's declaration
            // order; swapping the two strings or the two ints would still compile.
            return MultiSelectPickerFragmentArgs(__appointmentId, __inspectionType, __sectionId,
                    __sectionIndex, __totalSections, __fieldName, __fieldId)
        }
    }
}
