/*
 * Holds one appointment's upload progress as a value: which steps finished, photos sent out of the
 * total, and error details.
 */
package com.cyvatix.app.upload.domain

data class InspectionUploadProgressInfo(
  val appointmentId: Long,
  val inspectionFormSent: Boolean,
  val inspectionPhotosSent: Int,
  val inspectionPhotosTotal: Int,
  val inspectionValidationSent: Boolean,
  val inspectionCacheCleared: Boolean,
  val error: Throwable?,
  val errorMessage: String?,
  val isTerminatedByError: Boolean,
  val isCompletedAllTasks: Boolean) {
}
