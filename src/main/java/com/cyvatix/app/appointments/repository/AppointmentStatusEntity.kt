/*
 * Covers just two columns of the appointments table, the id and the status, using
 * AppointmentEntity's table and column names.
 */
package com.cyvatix.app.appointments.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = AppointmentEntity.TABLE_NAME
)
data class AppointmentStatusEntity(
    @PrimaryKey
    @ColumnInfo(name = AppointmentEntity.COLUMN_ID)
    val appointmentId: Long,
    @ColumnInfo(name = AppointmentEntity.COLUMN_STATUS)
    val status: String
)
