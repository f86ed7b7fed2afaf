/*
 * Exposes inspection form data through IForm. Editable values come from one map, and select fields
 * are turned into the titles of their chosen options using the field definitions. Read-only values
 * come unchanged from a separate optional map.
 */
package com.cyvatix.app.inspection.domain

import com.cyvatix.app.common.domain.expressions.IForm
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField

class FormValuesProvider(
    private val fields: Map<String, FormField>,
    private val values: Map<String, FieldValue>,
    private val infoValues: Map<String, FieldValue>?,
) : IForm {

    override fun getFieldValue(key: String): Any? {
        // A missing key and any FieldValue subtype not listed below both give null.
        return when (val value = values[key]) {
            null -> null
            is FieldValue.IntValue -> {
                // The stored number is matched against option ids. For example, 3 with options
                // {2:"Low", 3:"High"} gives "High", and 7 gives 7.
                if (fields[key] is FormField.SingleSelect) {
                    val selectedFieldValue = (fields[key] as FormField.SingleSelect)
                        .values
                        .firstOrNull { it.id == value.value.toInt() }
                    selectedFieldValue?.title ?: value.value
                } else {
                    value.value
                }
            }
            is FieldValue.StringValue -> {
                value.value
            }
            is FieldValue.IdList -> {
                if (fields[key] is FormField.MultiSelect) {
                    // Ids with no matching option are dropped, so [1, 9] against {1:"A"} gives
                    // ["A"].
                    val selectedValues = value.valuesIds
                        .mapNotNull { id ->
                            (fields[key] as FormField.MultiSelect).values
                                .firstOrNull { it.id == id.toInt() }
                        }
                    selectedValues.map { it.title }
                } else {
                    value.valuesIds
                }
            }
            is FieldValue.BoolValue -> {
                value.value
            }
            else -> null
        }
    }


    override fun getReadOnlyValue(key: String): Any? {
        // Null when the map is absent or lacks the key. Ids are never turned into titles here.
        val value = infoValues?.get(key) ?: return null
        return when (value) {
            is FieldValue.IntValue -> {
                value.value
            }
            is FieldValue.StringValue -> {
                value.value
            }
            is FieldValue.IdList -> {
                value.valuesIds
            }
            is FieldValue.BoolValue -> {
                value.value
            }
            else -> null
        }
    }
}
