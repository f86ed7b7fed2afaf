/*
 * Maps one section of an inspection form to a row of the sections table, which InspectionsDao
 * reads by inspection type in section_index order and rewrites wholesale through replaceFormData.
 */
package com.cyvatix.app.inspection.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each pair of inspection type and section id may appear only once, so a REPLACE insert of an
 * existing pair deletes the old row, and with id left at 0 the new row gets a fresh generated id.
 */
@Entity(
        tableName = InspectionSectionEntity.TABLE_NAME,
        indices = [Index(value = [InspectionSectionEntity.COLUMN_TYPE, InspectionSectionEntity.COLUMN_SECTION_ID], unique = true)]
)
data class InspectionSectionEntity(
        @PrimaryKey(autoGenerate = true) @ColumnInfo(name = COLUMN_ID) val id: Int = 0,
        @ColumnInfo(name = COLUMN_SECTION_ID) val sectionId: String,
        @ColumnInfo(name = COLUMN_TITLE) val title: String,
        @ColumnInfo(name = COLUMN_INDEX) val index: Int,
        @ColumnInfo(name = COLUMN_TYPE) val type: String
) {
    companion object {
        const val TABLE_NAME = "sections"
        const val COLUMN_ID = "id"
        const val COLUMN_SECTION_ID = "section_id"
        const val COLUMN_TITLE = "title"
        const val COLUMN_INDEX = "section_index"
        const val COLUMN_TYPE = "inspection_type"
    }
}
