/*
 * Describes, for Gson, the response that defines inspection forms. The top-level object holds a
 * status string and a results object. Results list the inspection types; each type has sections,
 * and each section has form fields. A field may carry select values, units or MIME types. Gson
 * fills properties by their serialized names and does not call Kotlin constructors, so a non-null
 * property can still hold null if its key is missing. Nothing here sorts by sortKey or checks
 * values.
 */
package com.cyvatix.app.appointments.gateway

import com.google.gson.annotations.SerializedName

data class InspectionFieldsAPIResponse(
    @SerializedName("results")
    val results: InspectionFormDataResultsResponce,
    @SerializedName("status")
    val status: String?
) {

    data class InspectionFormDataResultsResponce(
        @SerializedName("inspection_types")
        val types: List<InspectionTypeSectionsResponse>
    )

    data class InspectionTypeSectionsResponse(
        @SerializedName("type")
        val type: String,
        @SerializedName("sections")
        val sections: List<SectionFormFieldsResponse>
    )

    data class SectionFormFieldsResponse(
        @SerializedName("id")
        val id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("form_fields")
        val formFields: List<FormFieldResponse>,
        @SerializedName("sort_key")
        val sortKey: Int
    )

    /**
     * The possibleValues, units and mimeTypes lists are nullable, so a response that omits them
     * gives null rather than an empty list. Callers must check for null before iterating.
     */
    data class FormFieldResponse(
        @SerializedName("id")
        val id: Int,
        @SerializedName("key")
        val key: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("type")
        val type: String,
        @SerializedName("sort_key")
        val sortKey: Int,
        @SerializedName("is_active_rule")
        val isActiveRule: String?,
        @SerializedName("possible_values")
        val possibleValues: List<SelectFieldValueResponse>?,
        @SerializedName("units")
        val units: List<FieldUnitResponse>?,
        @SerializedName("possible_mimetypes")
        val mimeTypes: List<String>?
    )

    /**
     * isActiveRule is kept as raw text and is not evaluated in this class.
     */
    data class SelectFieldValueResponse(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("is_active_rule")
        val isActiveRule: String?,
        @SerializedName("sort_key")
        val sortKey: Int
    )

    /**
     * Each override only forwards to ArrayList, so this behaves exactly like a plain ArrayList of
     * select values.
     */
    class SelectFieldValuesResponse : ArrayList<SelectFieldValueResponse>() {

        override val size: Int
            get() = super.size

        override operator fun contains(element: SelectFieldValueResponse): Boolean = super.contains(element)

        override fun indexOf(element: SelectFieldValueResponse): Int {
            return super.indexOf(element)
        }

        override fun lastIndexOf(element: SelectFieldValueResponse): Int {
            return super.lastIndexOf(element)
        }

        override fun remove(element: SelectFieldValueResponse): Boolean {
            return super.remove(element)
        }

    }

    /**
     * The JSON key "value" is mapped to the title property, so the names differ between the JSON
     * and Kotlin.
     */
    data class FieldUnitResponse(
        @SerializedName("id")
        val id : Int,
        @SerializedName("value")
        val title: String
    )

    /**
     * As with the select values list, every override here delegates straight to ArrayList.
     */
    class FieldUnitsResponse : ArrayList<FieldUnitResponse>() {

        override val size: Int
            get() = super.size

        override operator fun contains(element: FieldUnitResponse): Boolean = super.contains(element)

        override fun indexOf(element: FieldUnitResponse): Int {
            return super.indexOf(element)
        }

        override fun lastIndexOf(element: FieldUnitResponse): Int {
            return super.lastIndexOf(element)
        }

        override fun remove(element: FieldUnitResponse): Boolean {
            return super.remove(element)
        }
    }
}
