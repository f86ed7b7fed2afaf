/*
 * Declares the appointments table again with the same column names as AppointmentEntity, but
 * without the status column, so a value of this class carries every appointment field except
 * status. Because it reads its names from AppointmentEntity's constants, a column renamed there is
 * renamed here as well.
 */
package com.cyvatix.app.appointments.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = AppointmentEntity.TABLE_NAME)
data class AppointmentInfoEntity(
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
    val dateCreated: Date
)
