/*
 * Lists the kinds of form field, each tied to the string that identifies it in data. parse looks
 * that string up by exact match and throws UnsupportedAppVersionException when no entry matches.
 */
package com.cyvatix.app.common.domain.form

import com.cyvatix.app.common.utils.error_handling.UnsupportedAppVersionException

enum class FieldType(
    val type: String
) {
    MultiSelect(
        type = "multiselect"
    ),
    SingleSelect(
        type = "select"
    ),
    Switch(
        type = "thumb_switch",
    ),
    TextInput(
        type = "text",
    ),
    IntegerInput(
        type = "integer",
    ),
    PhotoList(
        type = "photo_upload_list"
    ),
    Photo(
        type = "photo"
    ),
    File(
        type = "file"
    ),
    SwitchSelect(
        type = "switch_select"
    );

    companion object {
        /**
         * The match is case-sensitive, so "Select" finds nothing and "select" gives SingleSelect.
         */
        fun parse(type: String): FieldType {
            return FieldType.values().firstOrNull { it.type == type }
                ?: throw UnsupportedAppVersionException()
        }
    }
}
