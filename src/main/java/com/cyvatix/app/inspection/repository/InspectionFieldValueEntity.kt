/*
 * Room entity storing one field value for an appointment, with the value as a string and an
 * optional unit id, located by section and field.
 */
package com.cyvatix.app.inspection.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The primary key pairs id with appointment_id, so one id may recur across appointments. The index
 * on field_id then section_id serves lookups by field_id alone or by both columns.
 */
@Entity(
    tableName = InspectionFieldValueEntity.TABLE_NAME,
    primaryKeys = [
        InspectionFieldValueEntity.COLUMN_ID,
        InspectionFieldValueEntity.COLUMN_APPOINTMENT_ID
    ],
    indices = [
        Index(InspectionFieldValueEntity.COLUMN_FIELD_ID, InspectionFieldValueEntity.COLUMN_SECTION_ID, name = "sec_f_v_idx")
    ]
)
data class InspectionFieldValueEntity(
    @ColumnInfo(name = COLUMN_ID) val id: Int = 0,
    @ColumnInfo(name = COLUMN_APPOINTMENT_ID) val appointmentId: Long,
    @ColumnInfo(name = COLUMN_SECTION_ID) val sectionId: String,
    @ColumnInfo(name = COLUMN_FIELD_ID) val fieldId: Int,
    @ColumnInfo(name = COLUMN_FIELD_KEY) val fieldName: String,
    @ColumnInfo(name = COLUMN_VALUE) val valueJson: String,
    @ColumnInfo(name = COLUMN_UNIT_ID) val unitId: Int?
) {
    companion object {
        const val TABLE_NAME = "field_values"
        const val COLUMN_ID = "id"
        const val COLUMN_SECTION_ID = "section_id"
        const val COLUMN_FIELD_ID = "field_id"
        const val COLUMN_FIELD_KEY = "field_name"
        const val COLUMN_APPOINTMENT_ID = "appointment_id"
        const val COLUMN_VALUE = "value"
        const val COLUMN_UNIT_ID = "unit_id"
    }
}
