/*
 * Room entity for one field of an inspection form section. It holds the field's title, type and
 * order, with its optional rule, values, units and mime types stored as strings.
 */
package com.cyvatix.app.inspection.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * The foreign key pairs columns by position: inspection_type to the section's inspection_type,
 * section_id to the section's section_id, a pair the section table indexes as unique. Deleting a
 * section deletes its fields, and changing its key rewrites theirs. The extra index covers
 * section_id only.
 */
@Entity(
    tableName = InspectionFormFieldEntity.TABLE_NAME,
    primaryKeys = [InspectionFormFieldEntity.COLUMN_SECTION_ID, InspectionFormFieldEntity.COLUMN_ID, InspectionFormFieldEntity.COLUMN_INSPECTION_TYPE],
    indices = [
        Index(value = [InspectionFormFieldEntity.COLUMN_SECTION_ID])
    ],
    foreignKeys = [
        ForeignKey(
            entity = InspectionSectionEntity::class,
            parentColumns = [
                InspectionSectionEntity.COLUMN_TYPE,
                InspectionSectionEntity.COLUMN_SECTION_ID
            ],
            childColumns = [
                InspectionFormFieldEntity.COLUMN_INSPECTION_TYPE,
                InspectionFormFieldEntity.COLUMN_SECTION_ID
            ],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
/**
 * The key is section_id, id and inspection_type, so an id need be unique only within one section
 * of one inspection type. field_id and key are separate columns outside the key.
 */
data class InspectionFormFieldEntity(
    @ColumnInfo(name = COLUMN_ID) val id: Int = 0,
    @ColumnInfo(name = "field_id") val fieldId: Int,
    @ColumnInfo(name = "key") val key: String,
    @ColumnInfo(name = COLUMN_SORT_KEY) val sortKey: Int,
    @ColumnInfo(name = "title") val title: String,
    @ColumnInfo(name = "type") val type: String,
    @ColumnInfo(name = "active_rule") val isActiveRule: String?,
    @ColumnInfo(name = "values") val values: String?,
    @ColumnInfo(name = "units") val units: String?,
    @ColumnInfo(name = "mime_types") val mimeTypes: String?,
    @ColumnInfo(name = "index") val index: Int,
    @ColumnInfo(name = COLUMN_INSPECTION_TYPE) val inspectionType: String,
    @ColumnInfo(name = COLUMN_SECTION_ID) val sectionId: String
) {
    // The inspection type and section id constants name the foreign key's child columns, while its
    // parent columns come from InspectionSectionEntity. A rename on either side must keep the two
    // lists paired in the same order.
    companion object {
        const val TABLE_NAME = "form_fields"
        const val COLUMN_ID = "id"
        const val COLUMN_SECTION_ID = "section_id"
        const val COLUMN_INSPECTION_TYPE = "inspection_type"
        const val COLUMN_NAME = "name"
        /**
         * Column for sortKey, kept apart from the index column, which has its own name.
         */
        const val COLUMN_SORT_KEY = "sort_key"
    }
}
