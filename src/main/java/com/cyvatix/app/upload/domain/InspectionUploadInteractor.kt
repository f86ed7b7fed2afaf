/*
 * Exposes the steps for sending one appointment's inspection as Rx streams over the repository,
 * the upload gateway and photo storage. The steps are loading appointments, uploading each photo
 * through a presigned URL and reporting its storage key, sending form field values and the
 * completion call, archiving, and clearing cached photos and field values.
 */
package com.cyvatix.app.upload.domain

import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.storage.PhotoStorage
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.upload.gateway.InspectionUploadRestGateway
import io.reactivex.Completable
import io.reactivex.Maybe
import java.util.Locale

class InspectionUploadInteractor(
  private val repository: InspectionsRepository,
  private val gateway: InspectionUploadRestGateway,
  private val storage: PhotoStorage
) {
  fun getAppointment(appointmentId: Long): Maybe<Appointment> = repository.getAppointment(appointmentId)

  fun getArchivedAppointment(appointmentId: Long): Maybe<Appointment> = repository.getArchivedAppointment(appointmentId)

  /**
   * Runs in order: stored photo files, then photo records, then field values. Defer builds each
   * repository call only when the previous step completes, so a failure stops the later deletions.
   */
  fun deleteCache(appointment: Appointment) =
      storage.deletePhotos(appointment.appointmentId)
          .andThen(Completable.defer { repository.deletePhotos(appointment.appointmentId) })
          .andThen(Completable.defer { repository.deleteFieldValues(appointment.appointmentId) })

  fun updateInspectionStatus(appointment: Appointment) = repository.updateInspectionStatus(appointment)

  fun archiveAppointment(appointment: Appointment) = repository.archiveAppointment(appointment)

  fun getAttachedInspectionPhotos(appointmentId: Long) = repository.loadPhotos(appointmentId)

  // Anything that is not a PDF is treated as a WebP image
  private fun mimeTypeFromFilePath(path: String): String {
    // Lowercasing with Locale.US lets "scan.PDF" map to application/pdf.
    return if (path.lowercase(Locale.US).endsWith(".pdf")) "application/pdf" else "image/webp"
  }

  /**
   * The value returned by the upload is dropped. The reported key comes from the presigned URL's
   * "key" form field, or is an empty string when that field is missing or not a String.
   */
  fun uploadPhoto(appointment: Appointment, photo: Photo) =
      gateway.getPresignedUploadUrl(appointment.appointmentId)
          .flatMap { gateway.uploadPhoto(it, photo.path).map { key -> it to key } }
          .flatMap { (urlParams, _) ->
            val key = urlParams.formFields["key"] as? String ?: ""
            val comment = if (photo.comment.isNullOrBlank()) null else photo.comment

            val mimeType = mimeTypeFromFilePath(photo.path)
            gateway.sendUploadedPhotoKey(appointment.appointmentId, key, photo.fieldId, comment, mimeType)
          }
          .ignoreElement()

  fun savePhoto(appointment: Appointment, photo: Photo) =
      repository.savePhoto(appointment.appointmentId, photo)

  fun sendInspectionCompleted(appointment: Appointment) = gateway.sendCompleted(appointment.appointmentId).ignoreElement()

  /**
   * Completes once the stored field values are sent; the gateway's response is discarded.
   */
  fun uploadFormFields(appointment: Appointment) =
      repository.loadInspectionFieldValues(appointment.appointmentId)
          .flatMap { gateway.sendForm(appointment.appointmentId, it) }
          .ignoreElement()

  fun getAppointmentForSend() = repository.findAppointmentForUpload()
}
