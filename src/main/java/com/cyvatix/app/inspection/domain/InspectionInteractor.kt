/*
 * Coordinates loading and saving of inspection data by passing calls through to
 * InspectionsRepository for sections, form fields, field values, photos and appointment status,
 * and to PhotoStorage for the image and file bytes. When saving an attachment, PhotoStorage writes
 * the file first, a Photo record is then built from the file's absolute path, and the repository
 * stores that record; if the file write fails, no record is stored. Removal runs the other way:
 * the record is deleted first and the file on disk afterwards. The section summary merges every
 * section's values and photos so that visibility rules can be evaluated across the whole form.
 */
package com.cyvatix.app.inspection.domain

import android.graphics.Bitmap
import android.net.Uri
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValuesSnapshot
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.storage.PhotoStorage
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.inspection.ui.summary.InspectionSectionSummary
import com.otaliastudios.cameraview.PictureResult
import com.squareup.picasso.Picasso
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

/**
 * Holds no state of its own beyond the two collaborators, so each call returns a fresh Rx source
 * that does nothing until subscribed.
 */
class InspectionInteractor(
    private val repository: InspectionsRepository,
    private val photoStorage: PhotoStorage) {

    fun loadSections(inspectionType: String): Single<List<InspectionSection>> {
        return repository.loadSectionsForInspectionType(inspectionType)
    }

    fun loadSection(inspectionType: String, sectionId: String): Single<InspectionSection> {
        return repository.loadSection(inspectionType, sectionId)
    }

    fun loadInspection(appointmentId: Long): Single<Appointment> {
        // The repository returns a Maybe, and toSingle turns an empty result (no appointment with
        // this id) into a NoSuchElementException error.
        return repository.getAppointment(appointmentId).toSingle()
    }

    fun loadFormFields(inspectionType: String): Single<Map<String, List<FormField>>> {
        return repository.loadFormFields(inspectionType)
    }

    fun loadFormFieldsForSection(inspectionType: String, sectionId: String): Single<List<FormField>> {
        return repository.loadFormFields(inspectionType, sectionId)
    }

    fun loadInspectionFormValues(appointmentId: Long): Single<Map<String, FieldValue>> {
        return repository.loadInspectionFormValues(appointmentId)
    }

    fun loadInspectionSectionValues(appointmentId: Long, sectionId: String): Single<FieldValuesSnapshot> {
        return repository.loadSectionFieldValues(appointmentId, sectionId)
    }

    fun loadInspectionFieldValue(appointmentId: Long, sectionId: String, fieldKey: String, fieldId: Int) : Maybe<FieldValue> {
        return repository.loadFieldValue(appointmentId, sectionId, fieldKey, fieldId)
    }

    fun loadInspectionSectionPhotos(appointmentId: Long, sectionId: String): Single<List<Photo>> =
            repository.loadPhotos(appointmentId, sectionId)

    fun saveInspectionSectionValues(appointmentId: Long, sectionId: String, sectionValues: FieldValuesSnapshot): Completable {
        return repository.saveSectionFieldValues(appointmentId, sectionId, sectionValues)
    }

    fun saveInspectionFieldValue(appointmentId: Long, sectionId: String, value: FieldValue): Completable {
        return repository.saveFieldValue(appointmentId, sectionId, value)
    }

    fun loadFormField(inspectionType: String, sectionId: String, fieldName: String): Single<FormField> {
        return repository.loadFormField(inspectionType, sectionId, fieldName)
    }

    fun savePhoto(appointmentId: Long, sectionId: String, fieldName: String, fieldId: Int, pictureResult: PictureResult, comment: String?): Completable {
        // The Completable finishes only after both the file write and the repository insert
        // succeed; the stored path is the absolute path of the file that PhotoStorage returns.
        return photoStorage.savePhoto(appointmentId, sectionId, fieldName, pictureResult)
                .map { Photo(path = it.absolutePath, comment = comment,
                                sectionId = sectionId, fieldId = fieldId, fieldName = fieldName) }
                .flatMapCompletable { repository.savePhoto(appointmentId, it) }
    }

    /**
     * Unlike the camera overload, this emits the saved Photo, re-emitted via toSingle once the
     * repository insert completes, so the caller can show it straight away.
     */
    fun savePhoto(appointmentId: Long, sectionId: String, fieldName: String, fieldId: Int, fileUri: Uri, filePath: String, comment: String?): Single<Photo> {
        return photoStorage.savePhoto(appointmentId, sectionId, fieldName, fileUri, filePath)
                .map { Photo(path = it.absolutePath, comment = comment,
                                sectionId = sectionId, fieldId = fieldId, fieldName = fieldName) }
                .flatMap { photo -> repository.savePhoto(appointmentId, photo).toSingle { photo } }
    }

    /**
     * Builds the Photo without a comment, so non-image attachments share the photo table and field
     * matching used by the summary.
     */
    fun saveFile(appointmentId: Long, sectionId: String, fieldName: String, fieldId: Int, fileUri: Uri): Single<Photo> {
        return photoStorage.saveFile(appointmentId, sectionId, fieldName, fileUri)
                .map { Photo(path = it.absolutePath,
                                sectionId = sectionId, fieldId = fieldId, fieldName = fieldName) }
                .flatMap { photo -> repository.savePhoto(appointmentId, photo).toSingle { photo } }
    }

    fun removePhoto(appointmentId: Long, sectionId: String, fieldName: String, photo: Photo): Completable {
        // A photo that already has a dbId is deleted by id; otherwise the row is matched by
        // appointment, section, field name and path.
        return (photo.dbId?.let { repository.deletePhotoById(it) }
                ?: repository.deletePhoto(appointmentId, sectionId, fieldName, photo.path))
                .andThen(Completable.fromCallable {
                    val file = File(photo.path)
                    // Drops Picasso's cached image for this file so that a later load of the same
                    // path is not served from stale memory.
                    Picasso.get().invalidate(file)
                    // Missing or unreadable files are skipped without error, and the Boolean
                    // returned by delete is ignored.
                    if (file.canRead()) {
                        file.delete()
                    }
                })
    }

    // Splits the visible fields of each section into filled and not filled ones
    fun loadSectionsSummary(appointment: Appointment): Single<List<InspectionSectionSummary>> {
        return repository.loadSectionsAndFields(appointment.inspectionType)
            .flatMap { sections ->
                repository.loadInspectionFieldValuesAndPhotos(appointment.appointmentId)
                    .map { snapshotsPerSection ->
                        val photos = mutableListOf<Photo>()
                        val values = mutableMapOf<String, FieldValue>()
                        // Flattens the per-section snapshots into one map and one list; if two
                        // sections hold the same key, the one iterated last wins.
                        snapshotsPerSection.values.forEach {
                            values.putAll(it.values)
                            photos.addAll(it.photos)
                        }
                        val allValues = FieldValuesSnapshot(values, photos)
                        // Indexes every field of every section by key, keeping the last one on
                        // duplicate keys.
                        val allFields = sections.flatMap { it.fields }.associateBy({ it.key }, { it })
                        // Built from all fields and values, so a visibility condition in one
                        // section can depend on answers in another.
                        val formValuesProvider = FormValuesProvider(allFields, allValues.values, appointment.carDetails)
                        sections.map { section ->
                            val fieldsFilled = section.fields.filter { it.isVisible?.calculate(formValuesProvider) ?: true }
                                .map {
                                    // A field with a null isVisible counts as visible. Photo,
                                    // PhotoList and File fields count as filled when any photo
                                    // carries their key. MultiSelect fields count as filled when
                                    // they have a photo or a non-empty value. All other fields
                                    // need a non-empty value. For example, a visible text field
                                    // with no stored value goes to errorFields, while a photo
                                    // field with one matching photo goes to completedFields.
                                    val isFieldFilled = when (it) {
                                        is FormField.PhotoList,
                                        is FormField.Photo,
                                        is FormField.File -> photos.any { photo -> photo.fieldName == it.key }
                                        is FormField.MultiSelect -> photos.any { photo -> photo.fieldName == it.key } || values[it.key]?.isNotEmpty() == true
                                        else -> values[it.key]?.isNotEmpty() == true
                                    }
                                    Pair(it, isFieldFilled)
                                }
                            // Hidden fields appear in neither list, so a section whose fields are
                            // all hidden reports both lists empty.
                            InspectionSectionSummary(
                                id = section.id,
                                title = section.title,
                                index = section.index,
                                errorFields = fieldsFilled.filterNot { it.second }.map { it.first },
                                completedFields = fieldsFilled.filter { it.second }.map { it.first })
                        }
                    }
            }
    }

    fun updateInspectionStatus(appointment: Appointment): Completable {
        return repository.updateInspectionStatus(appointment)
    }

    /**
     * Only the field's key is passed on, which fixes the folder and name context for the new
     * camera file.
     */
    fun createNewFileForCameraResult(appointmentId: Long, sectionId: String, field: FormField): File {
        return photoStorage.newFileForCameraResult(appointmentId, sectionId, field.key)
    }

    fun loadImagePreview(imageUri: Uri, imageFilePath: String): Single<Bitmap> {
        return photoStorage.loadImagePreview(imageUri, imageFilePath)
    }
}
