/*
 * Room entity recording a photo taken for a field of an appointment: its local file path, an
 * optional comment and url, and a Boolean upload flag.
 */
package com.cyvatix.app.inspection.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Two indexes let a photo be found by field id or by field key, each followed by section id.
 */
@Entity(tableName = InspectionPhotoEntity.TABLE_NAME,
    indices = [
        Index(InspectionPhotoEntity.COLUMN_FIELD_ID, InspectionPhotoEntity.COLUMN_SECTION_ID, name = "section_field_photo_idx"),
        Index(InspectionPhotoEntity.COLUMN_FIELD_NAME, InspectionPhotoEntity.COLUMN_SECTION_ID, name = "section_field_key_photo_idx")
    ]
)
data class InspectionPhotoEntity(
    @PrimaryKey @ColumnInfo(name = COLUMN_ID) val id: Int = 0,
    @ColumnInfo(name = COLUMN_APPOINTMENT_ID) val appointmentId: Long,
    @ColumnInfo(name = COLUMN_SECTION_ID) val sectionId: String,
    @ColumnInfo(name = COLUMN_FIELD_NAME) val fieldKey: String,
    @ColumnInfo(name = COLUMN_FIELD_ID) val fieldId: Int,
    @ColumnInfo(name = COLUMN_COMMENT) val comment: String?,
    @ColumnInfo(name = COLUMN_PATH) val path: String,
    @ColumnInfo(name = COLUMN_URL) val url: String?,
    @ColumnInfo(name = COLUMN_IS_UPLOADED) val isUploaded: Boolean
) {
    /**
     * Some constant names differ from their values: COLUMN_FIELD_NAME is field_key, which the
     * fieldKey property maps to, and COLUMN_PATH is file_path.
     */
    companion object {
        const val TABLE_NAME = "photos"
        const val COLUMN_ID = "id"
        const val COLUMN_APPOINTMENT_ID = "appointment_id"
        const val COLUMN_SECTION_ID = "section_id"
        const val COLUMN_FIELD_NAME = "field_key"
        const val COLUMN_FIELD_ID = "field_id"
        const val COLUMN_COMMENT = "comment"
        const val COLUMN_PATH = "file_path"
        const val COLUMN_URL = "url"
        const val COLUMN_IS_UPLOADED = "is_uploaded"
    }
}
