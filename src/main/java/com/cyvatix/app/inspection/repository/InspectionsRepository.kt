/*
 * Maps inspection data between persisted entities and domain objects: each read asks the DAO, then
 * passes the rows through the converter. Writes first turn domain objects into entities, then call
 * a DAO write that is wrapped in a Completable, so the database work happens only when the stream
 * is subscribed. Forms work in a fixed order: sections and fields for an inspection type are
 * stored together, and callers then read them back by type, or by type and section. Field values
 * and photos are keyed by appointment id.
 */
package com.cyvatix.app.inspection.repository

import com.cyvatix.app.appointments.gateway.InspectionFieldsAPIResponse
import com.cyvatix.app.common.db.AppDb
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValuesSnapshot
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.common.domain.form.Photo
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Holds no state of its own; the DAO does all the storage, the converter does every mapping
 * between entity and domain shape, and the database handle is used only to wipe everything.
 */
class InspectionsRepository(private val dao: InspectionsDao,
                            private val converter: InspectionsConverter,
                            private val appDb: AppDb) {


    fun getAllAppointments(): Flowable<List<Appointment>> {
        return dao.getAppointments()
                .map { converter.fromDatabase(it) }
    }


    fun getAllArchivedAppointments(): Flowable<List<Appointment>> {
        return dao.getAllArchivedAppointments()
                .map { converter.archivedAppointmentsFromDatabase(it) }
    }


    fun getArchivedAppointment(appointmentId: Long): Maybe<Appointment> {
        return dao.getArchivedAppointment(appointmentId)
                .map { converter.fromDatabase(it) }
    }


    fun getAppointment(id: Long): Maybe<Appointment> {
        return dao.getAppointment(id)
                .map { converter.fromDatabase(it) }
    }

    /**
     * Conversion runs inside Single.fromCallable, so a converter failure arrives as an onError and
     * not as a thrown exception; the DAO replace runs only after conversion succeeds.
     */
    fun replaceAppointments(appointments: List<Appointment>): Completable {
        return Single.fromCallable { converter.appointmentsToDatabase(appointments) }
                .flatMapCompletable { entities ->
                    Completable.fromCallable {
                        dao.replaceAppointments(entities)
                    }
                }
    }

    /**
     * Unlike the other writers, the converter runs at once on the calling thread when this method
     * is called, so a bad response throws here before any stream exists. The result counts what
     * was written: 3 sections and 40 fields give Pair(3, 40).
     */
    fun replaceInspectionForms(formsResponse: List<InspectionFieldsAPIResponse.InspectionTypeSectionsResponse>): Single<Pair<Int, Int>> {
        val (sections, fields) = converter.formsToDatabase(formsResponse)

        return Completable.fromCallable {
            dao.replaceFormData(sections, fields)
        }.toSingle {
            sections.size to fields.size
        }
    }

    fun loadSectionsForInspectionType(inspectionType: String): Single<List<InspectionSection>> {
        return dao.loadSections(inspectionType)
                .map { it.map { converter.fromDatabase(it) } }
    }

    /**
     * mapNotNull drops any field entity the converter returns null for, so the list can be shorter
     * than the number of stored rows.
     */
    fun loadFormFields(inspectionType: String, sectionId: String): Single<List<FormField>> {
        return dao.loadFormFields(inspectionType, sectionId)
                .map { it.mapNotNull { converter.fromDatabase(it) } }
    }

    fun loadFormFields(inspectionType: String): Single<Map<String, List<FormField>>> {
        return dao.loadFormFields(inspectionType)
                .map { converter.fieldsPerSectionFromDatabase(it) }

    }

    /**
     * Runs two queries one after the other: sections first, then every field of the type. The
     * converter then joins the fields to their sections.
     */
    fun loadSectionsAndFields(inspectionType: String): Single<List<InspectionSection>> {
        return dao.loadSections(inspectionType)
                .flatMap { sections: List<InspectionSectionEntity> ->
                    dao.loadFormFields(inspectionType)
                            .map { converter.fromDatabase(sections, it) }
                }
    }

    fun loadTotalFormFieldsCount(): Single<Int> {
        return dao.loadFormFieldsCount()
    }

    fun loadTotalSectionsCount(): Single<Int> {
        return dao.loadSectionsCount()
    }

    fun loadSectionFieldValues(appointmentId: Long, sectionId: String): Single<FieldValuesSnapshot> {
        return dao.loadFieldValues(appointmentId, sectionId)
                .map { converter.sectionValuesFromDatabase(it) }
    }

    /**
     * Values and photos are loaded one after the other and merged into one snapshot per section
     * key.
     */
    fun loadInspectionFieldValuesAndPhotos(appointmentId: Long): Single<Map<String, FieldValuesSnapshot>> {
        return dao.loadFieldValues(appointmentId)
                .flatMap { fieldValues ->
                    dao.loadPhotos(appointmentId)
                            .map { photos -> converter.fromDatabase(fieldValues, photos) }
                }
    }

    /**
     * Passing an empty photo list reuses the same merge as above, so the snapshots carry values
     * only.
     */
    fun loadInspectionFieldValues(appointmentId: Long): Single<Map<String, FieldValuesSnapshot>> {
        return dao.loadFieldValues(appointmentId)
                .map { converter.fromDatabase(it, emptyList()) }
    }

    fun loadInspectionFormValues(appointmentId: Long): Single<Map<String, FieldValue>> {
        return dao.loadFieldValues(appointmentId)
                .map { converter.valuesFromDatabase(it) }
    }

    /**
     * Converts only the snapshot's values and replaces everything stored for this appointment and
     * section, so values left out of the snapshot are not kept.
     */
    fun saveSectionFieldValues(appointmentId: Long, sectionId: String, sectionValues: FieldValuesSnapshot): Completable {
        return Single.just(sectionValues)
                .map { converter.valuesToDatabase(appointmentId, sectionId, it.values) }
                .flatMapCompletable { sectionValuesEntity ->
                    Completable.fromCallable { dao.replaceSectionValues(appointmentId, sectionId, sectionValuesEntity) }
                }
    }

    fun loadSection(inspectionType: String, sectionId: String): Single<InspectionSection> {
        return dao.loadSection(inspectionType, sectionId).map { converter.fromDatabase(it) }
    }

    fun loadFormField(inspectionType: String, sectionId: String, fieldName: String): Single<FormField> {
        return dao.loadFormField(inspectionType, sectionId, fieldName)
                .map { converter.fromDatabase(it) }
    }

    /**
     * Conversion is deferred in the same way as replaceAppointments, so an error while building
     * the entity reaches subscribers.
     */
    fun savePhoto(appointmentId: Long, photo: Photo): Completable {
        return Single.fromCallable { converter.photoToDatabase(appointmentId, photo) }
                .flatMapCompletable { entity ->
                    Completable.fromCallable {
                        dao.savePhoto(entity)
                    }
                }
    }

    fun loadPhotos(appointmentId: Long, sectionId: String): Single<List<Photo>> {
        return dao.loadPhotos(appointmentId, sectionId)
                .map { converter.photosFromDatabase(it) }
    }

    fun loadPhotos(appointmentId: Long): Single<List<Photo>> {
        return dao.loadPhotos(appointmentId)
                .map { converter.photosFromDatabase(it) }
    }

    /**
     * Deletes by the photo's database id; deletePhoto below deletes by the appointment, section,
     * field and path instead.
     */
    fun deletePhotoById(dbId: Int): Completable {
        return dao.deletePhotoById(dbId)
    }

    fun deletePhoto(appointmentId: Long, sectionId: String, fieldName: String, path: String): Completable {
        return dao.deletePhoto(appointmentId, sectionId, fieldName, path)
    }

    /**
     * Only the status part of the appointment is turned into an entity, so no other appointment
     * details are written.
     */
    fun updateInspectionStatus(appointment: Appointment) =
            dao.updateAppointmentStatus(converter.statusToDatabase(appointment))

    fun deletePhotos(appointmentId: Long) = dao.deletePhotos(appointmentId)

    /**
     * Completes empty when every stored appointment is NEW, ASSIGNED or DELETED; otherwise it
     * emits the appointment the DAO query returns.
     */
    fun findAppointmentForUpload(): Maybe<Appointment> {
        val statusesToExclude = listOf(InspectionStatus.NEW.key, InspectionStatus.ASSIGNED.key, InspectionStatus.DELETED.key)
        return dao.findAppointmentExcludingStatuses(statusesToExclude)
                .map { converter.fromDatabase(it) }

    }

    /**
     * Enum values are turned into their stored keys, because the DAO compares keys and not enum
     * objects.
     */
    fun findAppointmentsExcludingStatuses(statuses: List<InspectionStatus>): Single<List<Appointment>> {
        val statusValues = statuses.map { it.key }
        return dao.findAppointmentsExcludingStatuses(statusValues)
                .map { converter.fromDatabase(it) }
    }

    fun deleteFieldValues(appointmentId: Long): Completable {
        return dao.deleteFieldValues(appointmentId)
    }

    /**
     * Runs synchronously on the caller's thread and returns nothing, unlike the other methods,
     * which return Rx types.
     */
    fun clearAll() {
        appDb.clearAllTables()
    }

    /**
     * fromAction defers both the conversion and the DAO call until the stream is subscribed.
     */
    fun archiveAppointment(appointment: Appointment): Completable =
            Completable.fromAction { dao.archiveAppointment(converter.archiveAppointmentToDatabase(appointment)) }

    fun updateAppointmentDetails(appointment: Appointment): Completable {
        return Single.just(appointment)
                .map { converter.appointmentInfoToDatabase(appointment) }
                .flatMapCompletable {
                    Completable.fromCallable {
                        dao.updateAppointmentInfo(it)
                    }
                }
    }

    /**
     * The lookup uses the appointment id, the numeric field id and the field key. The result
     * completes empty when no value is stored.
     */
    fun loadFieldValue(appointmentId: Long, sectionId: String, fieldKey: String,
                       fieldId: Int): Maybe<FieldValue> {
        return dao.loadFieldValue(appointmentId, fieldId, fieldKey).map { converter.fromDatabase(it) }
    }

    /**
     * Conversion and save both run inside fromCallable, so nothing happens until the stream is
     * subscribed, and a failure in either step becomes an onError.
     */
    fun saveFieldValue(appointmentId: Long, sectionId: String, value: FieldValue): Completable {
        return Completable.fromCallable {
            dao.saveFieldValue(converter.valueToDatabase(appointmentId, sectionId, value))
        }
    }

}
