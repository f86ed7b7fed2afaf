/*
 * Maps a row of a separate archived_appointments table that holds the same fields as an
 * appointment, status included. Most column names come from AppointmentEntity's constants, and
 * this class's COLUMN_ID holds the same string as AppointmentEntity's, so both tables use
 * identical column names.
 */
package com.cyvatix.app.appointments.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = ArchivedAppointmentEntity.TABLE_NAME)
data class ArchivedAppointmentEntity(
    @PrimaryKey
    @ColumnInfo(name = ArchivedAppointmentEntity.COLUMN_ID)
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
     * The id column takes its name from this COLUMN_ID. The status field uses
     * AppointmentEntity.COLUMN_STATUS, so this COLUMN_STATUS does not set that column's name.
     */
    companion object {
        const val TABLE_NAME = "archived_appointments"
        const val COLUMN_ID = "appointment_id"
        const val COLUMN_STATUS = "status"
    }
}
