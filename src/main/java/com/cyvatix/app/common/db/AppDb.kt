/*
 * Declares the Room database holding appointments, archived appointments and inspection sections,
 * form fields, field values and photos. Date columns pass through DBTypesConverter, and inspection
 * data is reached through the inspections DAO.
 */
package com.cyvatix.app.common.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.cyvatix.app.appointments.repository.AppointmentEntity
import com.cyvatix.app.appointments.repository.ArchivedAppointmentEntity
import com.cyvatix.app.inspection.repository.InspectionFieldValueEntity
import com.cyvatix.app.inspection.repository.InspectionFormFieldEntity
import com.cyvatix.app.inspection.repository.InspectionPhotoEntity
import com.cyvatix.app.inspection.repository.InspectionSectionEntity
import com.cyvatix.app.inspection.repository.InspectionsDao

/**
 * Raising this without a migration makes the builder drop and recreate every table, because
 * fallbackToDestructiveMigration is set.
 */
private const val DATABASE_SCHEMA_VERSION = 2

@Database(
    entities = [
        AppointmentEntity::class,
        ArchivedAppointmentEntity::class,
        InspectionSectionEntity::class,
        InspectionFormFieldEntity::class,
        InspectionFieldValueEntity::class,
        InspectionPhotoEntity::class
    ],
    version = DATABASE_SCHEMA_VERSION
)
@TypeConverters(DBTypesConverter::class)
abstract class AppDb : RoomDatabase() {
    abstract fun inspectionsDao(): InspectionsDao

    companion object {
        /**
         * DatabaseInjectionModule passes this to the Room builder as the database file name.
         */
        const val DATABASE_NAME = "car_inspection"
    }
}
