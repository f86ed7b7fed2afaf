/*
 * Moves the add-photo-comment screen's eight navigation arguments into and out of an Android
 * Bundle. toBundle writes each property under a fixed snake_case key and fromBundle reads the same
 * keys back, so both key sets must change together. Seven arguments are required, and a string
 * among them is also rejected when it is null; only title may be absent.
 */
package com.cyvatix.app.inspection.ui.add_photo_comment

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class AddPhotoCommentFragmentArgs(
        val appointmentId: Long,
        val inspectionType: String,
        val sectionId: String,
        val fieldName: String,
        val fieldId: Int,
        val imageUri: String,
        val imageFilePath: String,
        val title: String? = "null"
) : NavArgs {
    /**
     * Every key is written, title included even when null, so fromBundle rebuilds an equal object.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("section_id", this.sectionId)
        result.putString("field_name", this.fieldName)
        result.putInt("field_id", this.fieldId)
        result.putString("image_uri", this.imageUri)
        result.putString("image_file_path", this.imageFilePath)
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddPhotoCommentFragmentArgs {
            // The class loader is set before any read so that unparcelling the Bundle can resolve
            // the app's classes.
            bundle.classLoader = AddPhotoCommentFragmentArgs::class.java.classLoader
            val __appointmentId : Long
            // containsKey is checked first because getLong returns 0 for a missing key, which
            // would otherwise pass as appointment id 0.
            if (bundle.containsKey("appointment_id")) {
                __appointmentId = bundle.getLong("appointment_id")
            } else {
                throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
            }
            val __inspectionType : String
            if (bundle.containsKey("inspection_type")) {
                // A key that is present but holds null fails here, apart from the missing-key case
                // in the else branch.
                __inspectionType = bundle.getString("inspection_type")
                        ?: throw IllegalArgumentException("Argument \"inspection_type\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"inspection_type\" is missing and does not have an android:defaultValue")
            }
            val __sectionId : String
            if (bundle.containsKey("section_id")) {
                __sectionId = bundle.getString("section_id")
                        ?: throw IllegalArgumentException("Argument \"section_id\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"section_id\" is missing and does not have an android:defaultValue")
            }
            val __fieldName : String
            if (bundle.containsKey("field_name")) {
                __fieldName = bundle.getString("field_name")
                        ?: throw IllegalArgumentException("Argument \"field_name\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"field_name\" is missing and does not have an android:defaultValue")
            }
            val __fieldId : Int
            // Same guard as appointment_id, because getInt would also return 0 for a missing key.
            if (bundle.containsKey("field_id")) {
                __fieldId = bundle.getInt("field_id")
            } else {
                throw IllegalArgumentException("Required argument \"field_id\" is missing and does not have an android:defaultValue")
            }
            val __imageUri : String
            if (bundle.containsKey("image_uri")) {
                __imageUri = bundle.getString("image_uri")
                        ?: throw IllegalArgumentException("Argument \"image_uri\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"image_uri\" is missing and does not have an android:defaultValue")
            }
            val __imageFilePath : String
            if (bundle.containsKey("image_file_path")) {
                __imageFilePath = bundle.getString("image_file_path")
                        ?: throw IllegalArgumentException("Argument \"image_file_path\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"image_file_path\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
            } else {
                __title = "null"
            }
            // Arguments are passed by position, so swapping two of the five String values would
            // still compile but fill the wrong properties.
            return AddPhotoCommentFragmentArgs(__appointmentId, __inspectionType, __sectionId, __fieldName, __fieldId, __imageUri, __imageFilePath, __title)
        }
    }
}
