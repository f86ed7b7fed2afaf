/*
 * Stores appointments, archived appointments, entered field values, form sections and fields, and
 * photos for inspections. Flowable reads emit the current rows and emit again whenever the queried
 * table changes, while Single and Maybe reads emit once. Plain functions without an Rx return type
 * run synchronously on the calling thread, and Room rejects that on the main thread unless
 * configured otherwise. The @Transaction default methods chain a clear query with a REPLACE
 * insert, so each pair commits or rolls back as one unit.
 */
package com.cyvatix.app.inspection.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.cyvatix.app.appointments.repository.AppointmentEntity
import com.cyvatix.app.appointments.repository.AppointmentInfoEntity
import com.cyvatix.app.appointments.repository.AppointmentStatusEntity
import com.cyvatix.app.appointments.repository.ArchivedAppointmentEntity
import com.cyvatix.app.common.domain.InspectionStatus
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface InspectionsDao {

    /*
    - Appointments
     */
    @Query("SELECT * FROM appointments WHERE id = :id")
    fun getAppointment(id: Long): Maybe<AppointmentEntity>

    /**
     * The list is never null: an empty table yields an empty list, and every later insert, update
     * or delete on appointments pushes a new list.
     */
    @Query("SELECT * FROM appointments")
    fun getAppointments(): Flowable<List<AppointmentEntity>>

    /**
     * SQL comparisons with NULL are never true, so any row whose status is NULL is returned
     * neither here nor by findAllAppointmentsByStatus.
     */
    @Query("SELECT * FROM appointments WHERE status != :status")
    fun findAllAppointmentsExcludingStatus(status: String): Flowable<List<AppointmentEntity>>

    @Query("SELECT * FROM appointments WHERE status = :status")
    fun findAllAppointmentsByStatus(status: String): Flowable<List<AppointmentEntity>>

    /**
     * With LIMIT 1 and no ORDER BY, which matching row comes back is not fixed, and the Maybe
     * completes without a value when none match.
     */
    @Query("SELECT * FROM appointments WHERE status NOT IN (:statuses) LIMIT 1")
    fun findAppointmentExcludingStatuses(statuses: List<String>): Maybe<AppointmentEntity>

    @Query("SELECT * FROM appointments WHERE status NOT IN (:statuses)")
    fun findAppointmentsExcludingStatuses(statuses: List<String>): Single<List<AppointmentEntity>>

    @Query("SELECT * FROM appointments WHERE status IN (:statuses) LIMIT 1")
    fun findAppointmentIncludingStatuses(statuses: List<String>): Maybe<AppointmentEntity>

    /**
     * REPLACE deletes any row with the same primary key before inserting, so every column of an
     * existing appointment is overwritten by the incoming entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveAppointments(appointments: List<AppointmentEntity>)

    @Query("DELETE FROM appointments")
    fun clearAppointments()

    @Query("DELETE FROM appointments WHERE status IN(:statuses)")
    fun clearAppointmentsByStatuses(statuses: List<String>)

    /**
     * Only NEW and ASSIGNED rows are cleared first; appointments in other statuses stay, and are
     * overwritten only when the new list carries the same primary key. Clearing and saving commit
     * together, so a failed save restores the cleared rows and readers never see them missing.
     */
    @Transaction
    fun replaceAppointments(appointments: List<AppointmentEntity>) {
        clearAppointmentsByStatuses(listOf(InspectionStatus.NEW.key, InspectionStatus.ASSIGNED.key))
        saveAppointments(appointments)
    }

    /**
     * Matches existing rows by primary key and never inserts, so a status for an appointment that
     * is not stored changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAppointmentStatus(appointment: AppointmentStatusEntity): Completable

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAppointmentInfo(it: AppointmentInfoEntity)

    /*
    - Appointments (Archived)
     */
    @Query("SELECT * FROM archived_appointments ORDER BY end_time DESC")
    fun getAllArchivedAppointments(): Flowable<List<ArchivedAppointmentEntity>>

    @Query("SELECT * FROM archived_appointments WHERE id = :appointmentId")
    fun getArchivedAppointment(appointmentId: Long): Maybe<ArchivedAppointmentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertArchivedAppointment(appointment: ArchivedAppointmentEntity)

    @Query("DELETE FROM archived_appointments")
    fun clearArchivedAppointments()

    /**
     * Removes only the active appointment row; its field values and photos stay in their tables.
     */
    @Query("DELETE FROM appointments WHERE id = :appointmentId")
    fun deleteAppointment(appointmentId: Long)

    /**
     * The archived copy is written before the active row is removed, so if the insert throws, the
     * delete never runs and the appointment stays active. Both writes commit together.
     */
    @Transaction
    fun archiveAppointment(appointment: ArchivedAppointmentEntity){
        // Insert archived appoinment
        insertArchivedAppointment(appointment)
        /// delete from active appoinment table
        deleteAppointment(appointment.appointmentId)
    }

    /*
    - Inspection fields data
     */
    @Query("SELECT * FROM field_values WHERE appointment_id = :appointmentId AND section_id = :sectionId")
    fun loadFieldValues(appointmentId: Long, sectionId: String): Single<List<InspectionFieldValueEntity>>

    /**
     * The overload without a section id returns the appointment's values from every section.
     */
    @Query("SELECT * FROM field_values WHERE appointment_id = :appointmentId")
    fun loadFieldValues(appointmentId: Long): Single<List<InspectionFieldValueEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceInspectionValues(entities: List<InspectionFieldValueEntity>)

    @Query("DELETE FROM field_values WHERE appointment_id = :appointmentId AND section_id = :sectionId")
    fun clearSectionValues(appointmentId: Long, sectionId: String)

    /**
     * Only rows for this appointment and section are cleared, but every entity in the list is
     * inserted whatever its own ids, and any list entry that shares a primary key with another
     * stored row replaces it.
     */
    @Transaction
    fun replaceSectionValues(appointmentId: Long, sectionId: String, entities: List<InspectionFieldValueEntity>) {
        clearSectionValues(appointmentId, sectionId)
        replaceInspectionValues(entities)
    }

    /**
     * The Maybe completes empty when no value has been saved for this field, rather than failing.
     */
    @Query("SELECT * FROM field_values WHERE appointment_id = :appointmentId AND field_id = :fieldId AND field_name = :fieldName")
    fun loadFieldValue(appointmentId: Long, fieldId: Int, fieldName: String): Maybe<InspectionFieldValueEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveFieldValue(entity: InspectionFieldValueEntity)

    /**
     * Unlike clearFieldValues, the delete runs only when the returned Completable is subscribed,
     * and it runs again on each subscription.
     */
    @Query("DELETE FROM field_values WHERE appointment_id = :appointmentId")
    fun deleteFieldValues(appointmentId: Long): Completable

    @Query("DELETE FROM field_values")
    fun clearFieldValues()

    /*
    - Inspection optional data
     */
    @Query("SELECT * FROM sections WHERE inspection_type = :inspectionType ORDER BY section_index ASC")
    fun loadSections(inspectionType: String): Single<List<InspectionSectionEntity>>

    /**
     * Room makes this Single fail with EmptyResultSetException when no section matches, instead of
     * emitting null.
     */
    @Query("SELECT * FROM sections WHERE inspection_type = :inspectionType AND section_id = :sectionId LIMIT 1")
    fun loadSection(inspectionType: String, sectionId: String): Single<InspectionSectionEntity>

    /**
     * Fields are ordered by the text of their type, not by position in the form, and fields
     * sharing a type come back in no fixed order.
     */
    @Query("SELECT * FROM fields WHERE inspection_type = :inspectionType AND section_id = :sectionId ORDER BY field_type")
    fun loadFormFields(inspectionType: String, sectionId: String): Single<List<InspectionFormFieldEntity>>

    @Query("SELECT * FROM fields WHERE inspection_type = :inspectionType ORDER BY field_type")
    fun loadFormFields(inspectionType: String): Single<List<InspectionFormFieldEntity>>

    @Query("SELECT * FROM fields WHERE inspection_type = :inspectionType AND section_id = :sectionId AND field_name = :fieldName LIMIT 1")
    fun loadFormField(inspectionType: String, sectionId: String, fieldName: String): Single<InspectionFormFieldEntity>

    /**
     * Counts sections of every inspection type, so a non-zero count does not show that any given
     * type has sections.
     */
    @Query("SELECT COUNT(*) FROM sections")
    fun loadSectionsCount(): Single<Int>

    @Query("SELECT COUNT(*) FROM fields")
    fun loadFormFieldsCount(): Single<Int>

    @Query("DELETE FROM sections")
    fun clearSections()

    /**
     * Because of the unique type and section id index, a second section with the same pair in one
     * list replaces the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveSections(sections: List<InspectionSectionEntity>)

    @Query("DELETE FROM fields")
    fun clearFields()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveFields(fields: List<InspectionFormFieldEntity>)

    /**
     * Clears sections and fields for every inspection type, not just the ones in these lists, so
     * the lists must hold the complete form set. Clearing and saving commit together, so a failed
     * save keeps the old form data and readers never see it empty.
     */
    @Transaction
    fun replaceFormData(sections: List<InspectionSectionEntity>, fields: List<InspectionFormFieldEntity>) {
        clearSections()
        clearFields()
        // Sections and fields are saved only after both tables are empty, so a row from the old
        // form set can never clash with a new one.
        saveSections(sections)
        saveFields(fields)
    }

    /*
    - Inspection photos
     */
    @Query("SELECT * FROM photos WHERE appointment_id = :appointmentId AND section_id = :sectionId")
    fun loadPhotos(appointmentId: Long, sectionId: String): Single<List<InspectionPhotoEntity>>

    @Query("SELECT * FROM photos WHERE appointment_id = :appointmentId")
    fun loadPhotos(appointmentId: Long): Single<List<InspectionPhotoEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun savePhoto(entity: InspectionPhotoEntity)

    /**
     * Every row matching all four values is deleted, so duplicate photo rows with the same path go
     * together.
     */
    @Query("DELETE FROM photos WHERE appointment_id =:appointmentId AND section_id = :sectionId AND field_name = :fieldName AND path = :path")
    fun deletePhoto(appointmentId: Long, sectionId: String, fieldName: String, path: String): Completable

    /**
     * The parameter is the photo row's own database id, not an appointment id.
     */
    @Query("DELETE FROM photos WHERE id =:dbId")
    fun deletePhotoById(dbId: Int): Completable

    @Query("DELETE FROM photos WHERE appointment_id =:appointmentId")
    fun deletePhotos(appointmentId: Long): Completable

    @Query("DELETE FROM photos")
    fun clearPhotos()

    /**
     * All six tables are cleared inside one transaction, so an error in any delete leaves every
     * table as it was.
     */
    @Transaction
    fun clearAll() {
        clearAppointments()
        clearArchivedAppointments()
        clearSections()
        clearFields()
        clearFieldValues()
        clearPhotos()
    }
}
