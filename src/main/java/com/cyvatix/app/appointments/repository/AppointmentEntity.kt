/*
 * Maps one row of the appointments table in Room: car make, model and VIN, user phone, sales
 * manager name, inspection type, a JSON text of car details, creation date and status. Its
 * companion constants fix the table and column names, which the other entity classes in this
 * package reuse.
 */
package com.cyvatix.app.appointments.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = AppointmentEntity.TABLE_NAME)
data class AppointmentEntity(
    @PrimaryKey
    @ColumnInfo(name = AppointmentEntity.COLUMN_ID)
    val appointmentId: Long,
    @ColumnInfo(name = AppointmentEntity.COLUMN_CAR_MAKE)
    val carMake: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_CAR_MODEL)
    val carModel: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_VIN_NUMBER)
    val vinNumber: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_USER_PHONE)
    val userPhone: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_MANAGER_NAME)
    val salesManagerName: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_TYPE)
    val inspectionType: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_INFO)
    val carDetailsJson: String,
    @ColumnInfo(name = AppointmentEntity.COLUMN_DATE)
    val dateCreated: Date,
    @ColumnInfo(name = AppointmentEntity.COLUMN_STATUS)
    val status: String
) {
    /**
     * These names are shared, so renaming one here renames that column in every entity that reads
     * it.
     */
    companion object {
        const val TABLE_NAME = "appointments"
        const val COLUMN_ID = "appointment_id"
        const val COLUMN_CAR_MAKE = "car_make"
        const val COLUMN_CAR_MODEL = "car_model"
        const val COLUMN_VIN_NUMBER = "vin_number"
        const val COLUMN_USER_PHONE = "user_phone"
        const val COLUMN_MANAGER_NAME = "sales_manager_name"
        const val COLUMN_TYPE = "inspection_type"
        const val COLUMN_INFO = "info_json"
        const val COLUMN_DATE = "date_created"
        const val COLUMN_STATUS = "status"
    }
}
