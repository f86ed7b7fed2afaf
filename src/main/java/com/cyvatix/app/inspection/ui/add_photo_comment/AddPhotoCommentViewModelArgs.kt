/*
 * View-model copy of the screen arguments, without title and with the image as a Uri.
 */
package com.cyvatix.app.inspection.ui.add_photo_comment

import android.net.Uri

data class AddPhotoCommentViewModelArgs(
        val appointmentId: Long,
        val inspectionType: String,
        val sectionId: String,
        val fieldName: String,
        val fieldId: Int,
        val imageUri: Uri,
        val imageFilePath: String
)
