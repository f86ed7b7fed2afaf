/*
 * Carries the photo screen's arguments: which appointment, section and field the photo belongs to,
 * whether a comment may be added, and an optional title. toBundle writes each value under a
 * snake_case key, and fromBundle reads the same keys back, so the two must stay in step.
 * fromBundle throws IllegalArgumentException when a required key is absent or a non-null string is
 * stored as null. Only title may be missing.
 */
package com.cyvatix.app.inspection.ui.take_photo

import android.os.Bundle

import androidx.navigation.NavArgs

data class TakePhotoFragmentArgs(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val fieldName: String,
    val fieldId: Int,
    val commentAllowed: Boolean,
    val title: String? = "null"
) : NavArgs {
    /**
     * Every field is written, including a null title, which leaves the key present but holding
     * null.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("section_id", this.sectionId)
        result.putString("field_name", this.fieldName)
        result.putInt("field_id", this.fieldId)
        result.putBoolean("comment_allowed", this.commentAllowed)
        result.putString("title", this.title)
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): TakePhotoFragmentArgs {
            // Gives the bundle this class's loader before any value is read from it.
            bundle.classLoader = TakePhotoFragmentArgs::class.java.classLoader
            val __appointmentId: Long
            // Primitive getters return 0 or false for absent keys, so presence is checked first to
            // tell a missing value from a zero one.
            if (bundle.containsKey("appointment_id")) {
                __appointmentId = bundle.getLong("appointment_id")
            } else {
                throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
            }
            val __inspectionType: String?
            if (bundle.containsKey("inspection_type")) {
                __inspectionType = bundle.getString("inspection_type")
                // A key that is present but holds null is rejected for the non-null strings, just
                // as a missing key is.
                if (__inspectionType == null) {
                    throw IllegalArgumentException("Argument \"inspection_type\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"inspection_type\" is missing and does not have an android:defaultValue")
            }
            val __sectionId: String?
            if (bundle.containsKey("section_id")) {
                __sectionId = bundle.getString("section_id")
                if (__sectionId == null) {
                    throw IllegalArgumentException("Argument \"section_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"section_id\" is missing and does not have an android:defaultValue")
            }
            val __fieldName: String?
            if (bundle.containsKey("field_name")) {
                __fieldName = bundle.getString("field_name")
                if (__fieldName == null) {
                    throw IllegalArgumentException("Argument \"field_name\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"field_name\" is missing and does not have an android:defaultValue")
            }
            val __fieldId: Int
            if (bundle.containsKey("field_id")) {
                __fieldId = bundle.getInt("field_id")
            } else {
                throw IllegalArgumentException("Required argument \"field_id\" is missing and does not have an android:defaultValue")
            }
            val __commentAllowed: Boolean
            if (bundle.containsKey("comment_allowed")) {
                __commentAllowed = bundle.getBoolean("comment_allowed")
            } else {
                throw IllegalArgumentException("Required argument \"comment_allowed\" is missing and does not have an android:defaultValue")
            }
            val __title: String?
            if (bundle.containsKey("title")) {
                // A present title key may still yield null here; only a missing key gets the
                // "null" text.
                __title = bundle.getString("title")
            } else {
                __title = "null"
            }
            return TakePhotoFragmentArgs(__appointmentId, __inspectionType, __sectionId, __fieldName,
                    __fieldId, __commentAllowed, __title)
        }
    }
}
