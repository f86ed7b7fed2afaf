/*
 * Converts inspection data between three shapes: network responses, database entities and the
 * app's domain types. Gson carries the structured parts. Car details, field values, select options
 * and units are stored in entities as JSON strings and decoded again on read. Visibility rules are
 * JSON expression trees, which the injected parser turns into boolean expressions. Form
 * definitions enter through formsToDatabase as flat, index-sorted section and field rows, and the
 * fromDatabase overloads rebuild sections from those rows, dropping any field that cannot be
 * restored. Field values and photos are written one row at a time and read back grouped by section
 * id.
 */
package com.cyvatix.app.inspection.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyvatix.app.appointments.gateway.AppointmentAPIResponse
import com.cyvatix.app.appointments.gateway.AppointmentsResponse
import com.cyvatix.app.appointments.gateway.InspectionFieldsAPIResponse
import com.cyvatix.app.appointments.repository.AppointmentEntity
import com.cyvatix.app.appointments.repository.AppointmentInfoEntity
import com.cyvatix.app.appointments.repository.AppointmentStatusEntity
import com.cyvatix.app.appointments.repository.ArchivedAppointmentEntity
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.expressions.IBoolExpression
import com.cyvatix.app.common.domain.expressions.parser.ExpressionNode
import com.cyvatix.app.common.domain.expressions.parser.IExpressionParser
import com.cyvatix.app.common.domain.expressions.parser.ParseException
import com.cyvatix.app.common.domain.form.FieldType
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValueUnit
import com.cyvatix.app.common.domain.form.FieldValuesSnapshot
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.upload.gateway.FieldValueApiRequest
import com.cyvatix.app.upload.gateway.PhotoUrlApiResponse
import com.cyvatix.app.upload.gateway.UploadUrlParams
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds only the parser and the Gson instance and keeps no mutable state, so its methods can be
 * called in any order. Each date-parsing call creates its own SimpleDateFormat, so no formatter is
 * shared between calls.
 */
class InspectionsConverter(
    private val expressionParser: IExpressionParser,
    private val gson: Gson,
) {

    /**
     * Copies url and fields into the upload parameters unchanged.
     */
    fun fromNetwork(response: PhotoUrlApiResponse): UploadUrlParams {
        return UploadUrlParams(
            response.url,
            response.fields
        )
    }

    /**
     * The date pattern uses English day and month names, hence Locale.US. SimpleDateFormat.parse
     * throws ParseException on text that does not match the pattern, so the Date() fallback covers
     * only a null return. Each car-detail entry becomes a StringValue keyed by its map key, with
     * fieldId 0 and null values turned into "". A missing map gives an empty one. isAssigned true
     * maps to ASSIGNED, anything else to NEW.
     */
    fun fromNetwork(response: AppointmentAPIResponse): Appointment {
        val dateFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
        val appointment = response.results.appointment

        return Appointment(
            appointmentId = appointment.appointmentId,
            userPhone = appointment.userPhone,
            inspectionType = appointment.inspectionType,
            vinNumber = appointment.vinNumber,
            carMake = appointment.carMake,
            carModel = appointment.carModel,
            salesManagerName = appointment.salesManagerName,
            dateCreated = dateFormat.parse(appointment.dateCreated) ?: Date(),
            carDetails = appointment.carDetails?.mapValues { (key, value) ->
                FieldValue.StringValue(
                    fieldId = 0,
                    fieldKey = key,
                    value = value ?: ""
                )
            } ?: mapOf(),
            status = if (appointment.isAssigned) InspectionStatus.ASSIGNED else InspectionStatus.NEW
        )
    }

    /**
     * Unlike the single-appointment overload, this one always leaves carDetails empty. It treats a
     * null isAssigned the same as false, so the status becomes NEW. One formatter serves every
     * item in the list.
     */
    fun appointmentsFromNetwork(response: List<AppointmentsResponse.AppointmentItemResponse>): List<Appointment> {
        val dateFormat = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)

        return response.map { appointment ->
            Appointment(
                appointmentId = appointment.appointmentId,
                userPhone = appointment.userPhone,
                inspectionType = appointment.inspectionType,
                vinNumber = appointment.vinNumber,
                carMake = appointment.carMake,
                carModel = appointment.carModel,
                salesManagerName = appointment.salesManagerName,
                dateCreated = dateFormat.parse(appointment.dateCreated) ?: Date(),
                carDetails = mapOf(),
                status = if (appointment.isAssigned == true) InspectionStatus.ASSIGNED else InspectionStatus.NEW
            )
        }
    }

    /**
     * A null option list gives an empty list. Each option's isActiveRule goes through
     * parseExpression, so a missing or unparsable rule leaves isActive null.
     */
    private fun fieldValuesFromDatabase(possibleValues: List<InspectionFieldsAPIResponse.SelectFieldValueResponse>?): List<SelectValue> {
        if (possibleValues == null) {
            return emptyList()
        }

        return possibleValues.map {
            SelectValue(
                id = it.id,
                title = it.title,
                isActive = parseExpression(it.isActiveRule)
            )
        }
    }

    /**
     * Works in two stages: Gson builds an ExpressionNode tree from the JSON, then the parser turns
     * that tree into an IBoolExpression. A null json returns null. Only the parser's
     * ParseException is caught and mapped to null, so JSON syntax errors from Gson propagate to
     * the caller. The returns inside the lambda exit parseExpression itself.
     */
    private fun parseExpression(json: String?): IBoolExpression? {
        return json?.let { expressionJson ->
            gson.fromJson(expressionJson, ExpressionNode::class.java)
        }
            ?.let {
                try {
                    return expressionParser.parse(it)
                } catch (e: ParseException) {
                    return null
                }
            }
    }

    /**
     * Converts each entity with the single-entity overload, keeping the input order.
     */
    fun fromDatabase(entities: List<AppointmentEntity>): List<Appointment> {
        return entities.map { entity ->
            fromDatabase(entity)
        }
    }

    fun fromDatabase(entity: AppointmentEntity): Appointment {
        // The parameterized type is needed because Map<String, FieldValue> is erased at runtime.
        // Without it, Gson would not know to decode the map's values as FieldValue.
        val carDetailsType = TypeToken.getParameterized(Map::class.java, String::class.java, FieldValue::class.java).type
        val carDetails = gson.fromJson<Map<String, FieldValue>>(entity.carDetailsJson, carDetailsType)

        return Appointment(
            appointmentId = entity.appointmentId,
            userPhone = entity.userPhone,
            inspectionType = entity.inspectionType,
            vinNumber = entity.vinNumber,
            carMake = entity.carMake,
            carModel = entity.carModel,
            salesManagerName = entity.salesManagerName,
            dateCreated = entity.dateCreated,
            carDetails = carDetails,
            status = InspectionStatus.parse(entity.status)
        )
    }

    /**
     * Carries only the appointment id and its status key.
     */
    fun statusToDatabase(appointment: Appointment): AppointmentStatusEntity {
        return AppointmentStatusEntity(
            appointment.appointmentId,
            appointment.status.key
        )
    }

    private fun toDatabase(appointment: Appointment): AppointmentEntity {
        // Encodes carDetails with the same parameterized type that fromDatabase uses to read it
        // back.
        val carDetailsType = TypeToken.getParameterized(Map::class.java, String::class.java, FieldValue::class.java).type
        val carDetailsJson = gson.toJson(appointment.carDetails, carDetailsType)

        return AppointmentEntity(
            appointmentId = appointment.appointmentId,
            userPhone = appointment.userPhone,
            inspectionType = appointment.inspectionType,
            vinNumber = appointment.vinNumber,
            carMake = appointment.carMake,
            carModel = appointment.carModel,
            salesManagerName = appointment.salesManagerName,
            dateCreated = appointment.dateCreated,
            carDetailsJson = carDetailsJson,
            status = appointment.status.key
        )
    }

    fun appointmentsToDatabase(appointments: List<Appointment>): List<AppointmentEntity> {
        return appointments.map { appointment -> toDatabase(appointment) }
    }

    /**
     * Both boolean flags start as false. Fields default to an empty list when the caller supplies
     * none.
     */
    fun fromDatabase(entity: InspectionSectionEntity, fields: List<FormField> = emptyList()): InspectionSection {
        return InspectionSection(
            entity.sectionId,
            entity.title,
            entity.index,
            false,
            false,
            fields,
        )
    }

    fun fromDatabase(field: InspectionFormFieldEntity): FormField? {
        // A stored type string that FieldType does not recognise makes the whole field come back
        // as null, and callers using mapNotNull drop it.
        val type = FieldType.parse(field.type) ?: return null
        val isActiveRule = parseExpression(field.isActiveRule)
        // Options are stored as JSON by formsToDatabase and decoded back into the response type
        // before being mapped to SelectValue.
        val possibleValues = field.values?.let {
            fieldValuesFromDatabase(
                gson.fromJson(
                    it,
                    InspectionFieldsAPIResponse.SelectFieldValuesResponse::class.java
                )
            )
        }
        val units = field.units?.let {
            fieldUnitsFromDatabase(
                gson.fromJson(
                    it,
                    InspectionFieldsAPIResponse.FieldUnitsResponse::class.java
                )
            )
        }
        // Reverses the ';' join done in formsToDatabase, so "image/jpeg;image/png" becomes
        // ["image/jpeg", "image/png"]. A null column stays null.
        val allowedMimeTypes = field.mimeTypes?.split(';')

        // The when has no else branch and is used as a value, so it must cover every FieldType. A
        // new type needs a branch here before this compiles.
        return when (type) {
            // Select fields without stored values are skipped
            FieldType.MultiSelect -> possibleValues?.let {
                FormField.MultiSelect(
                    id = field.fieldId,
                    key = field.key,
                    label = field.title,
                    isVisible = isActiveRule,
                    values = it,
                    units = units,
                    mimeTypes = allowedMimeTypes,
                )
            }
            // SwitchSelect has no separate form field and is built as a SingleSelect over the same
            // values, keeping its type for its cell.
            FieldType.SwitchSelect, FieldType.SingleSelect -> possibleValues?.let {
                FormField.SingleSelect(
                    id = field.fieldId,
                    key = field.key,
                    label = field.title,
                    isVisible = isActiveRule,
                    values = it,
                    units = units,
                    mimeTypes = allowedMimeTypes,
                    type = type,
                )
            }
            // Switch and the input, photo and file types below need no option list, so they are
            // always built. Units and mime types are passed through even when null.
            FieldType.Switch -> FormField.Switch(
                id = field.fieldId,
                key = field.key,
                label = field.title,
                isVisible = isActiveRule,
                units = units,
                mimeTypes = allowedMimeTypes,
            )
            FieldType.TextInput -> FormField.TextInput(
                id = field.fieldId,
                key = field.key,
                label = field.title,
                isVisible = isActiveRule,
                units = units,
                mimeTypes = allowedMimeTypes,
            )
            FieldType.IntegerInput -> FormField.IntegerInput(
                id = field.fieldId,
                key = field.key,
                label = field.title,
                isVisible = isActiveRule,
                units = units,
                mimeTypes = allowedMimeTypes,
            )
            FieldType.Photo -> FormField.Photo(
                id = field.fieldId,
                key = field.key,
                label = field.title,
                isVisible = isActiveRule,
                units = units,
                mimeTypes = allowedMimeTypes,
            )
            FieldType.PhotoList -> FormField.PhotoList(
                id = field.fieldId,
                key = field.key,
                label = field.title,
                isVisible = isActiveRule,
                units = units,
                mimeTypes = allowedMimeTypes,
            )
            FieldType.File -> FormField.File(
                id = field.fieldId,
                key = field.key,
                label = field.title,
                isVisible = isActiveRule,
                units = units,
                mimeTypes = allowedMimeTypes,
            )
        }
    }

    /**
     * Keeps the stored order, which formsToDatabase has already sorted by id.
     */
    private fun fieldUnitsFromDatabase(list: InspectionFieldsAPIResponse.FieldUnitsResponse): List<FieldValueUnit> {
        return list.map { FieldValueUnit(it.id, it.title) }
    }

    /**
     * Sections are sorted by sortKey within each form, and each one's index is its position after
     * sorting, restarting at 0 for every form. For example, sortKeys 30, 10, 20 get indices 2, 0,
     * 1.
     */
    fun formsToDatabase(forms: List<InspectionFieldsAPIResponse.InspectionTypeSectionsResponse>): Pair<List<InspectionSectionEntity>, List<InspectionFormFieldEntity>> {
        val sections = forms.flatMap { form ->
            form.sections
                .sortedBy { it.sortKey }
                .mapIndexed { index, section ->

                    return@mapIndexed InspectionSectionEntity(
                        sectionId = section.id,
                        title = section.title,
                        index = index,
                        type = form.type
                    )
                }
        }

        // Sections are sorted the same way again, so fields come out in section order. Within a
        // section, fields are sorted by sortKey and indexed from 0, while the raw sortKey is
        // stored as well.
        val fields = forms.flatMap { form ->
            form.sections.sortedBy { it.sortKey }.flatMap { section ->
                section.formFields.sortedBy { it.sortKey }.mapIndexed { index, field ->
                    val possibleValues = field.possibleValues?.let { possibleValues ->
                        gson.toJson(possibleValues.sortedBy { it.sortKey })
                    }

                    // Units are stored sorted by id.
                    val units = field.units?.let { units ->
                        gson.toJson(units.sortedBy { it.id })
                    }

                    InspectionFormFieldEntity(
                        fieldId = field.id,
                        sortKey = field.sortKey,
                        key = field.key,
                        title = field.title,
                        type = field.type,
                        sectionId = section.id,
                        values = possibleValues,
                        units = units,
                        index = index,
                        isActiveRule = field.isActiveRule,
                        mimeTypes = field.mimeTypes?.joinToString(";"),
                        inspectionType = form.type,
                    )
                }
            }
        }

        // The first element holds the section rows and the second holds the field rows of all
        // forms.
        return sections to fields
    }

    /**
     * The photos list is always empty here. If two entities share a fieldName, the later one
     * replaces the earlier in the map.
     */
    fun sectionValuesFromDatabase(entities: List<InspectionFieldValueEntity>): FieldValuesSnapshot {
        return FieldValuesSnapshot(
            values = entities.associate { it.fieldName to fromDatabase(it) },
            photos = emptyList()
        )
    }

    /**
     * After decoding the JSON, the key, id and unit are overwritten from the entity's columns, so
     * the columns win over whatever the stored JSON contains. This changes the freshly decoded
     * object in place.
     */
    fun fromDatabase(entity: InspectionFieldValueEntity): FieldValue {
        val fieldValue = gson.fromJson(entity.valueJson, FieldValue::class.java)
        fieldValue.fieldKey = entity.fieldName
        fieldValue.fieldId = entity.fieldId
        fieldValue.unitId = entity.unitId
        return fieldValue
    }

    /**
     * The whole value is encoded with FieldValue as its declared type. Its id, key and unit are
     * also copied into their own columns, which fromDatabase(entity) reads back over the JSON.
     */
    fun valueToDatabase(
        appointmentId: Long,
        sectionId: String,
        value: FieldValue
    ): InspectionFieldValueEntity {
        return InspectionFieldValueEntity(
            appointmentId = appointmentId,
            sectionId = sectionId,
            fieldId = value.fieldId,
            fieldName = value.fieldKey,
            valueJson = gson.toJson(value, FieldValue::class.java),
            unitId = value.unitId,
        )
    }

    /**
     * The snapshot's map keys are ignored: each row takes its field name from the value's own
     * fieldKey.
     */
    fun valuesToDatabase(
        appointmentId: Long,
        sectionId: String,
        snapshot: Map<String, FieldValue>,
    ): List<InspectionFieldValueEntity> {
        return snapshot.values.map { value ->
            valueToDatabase(
                appointmentId = appointmentId,
                sectionId = sectionId,
                value = value
            )
        }
    }

    /**
     * A photo with no dbId is written with id 0.
     */
    fun photoToDatabase(
        appointmentId: Long,
        photo: Photo,
    ): InspectionPhotoEntity {

        return InspectionPhotoEntity(
            id = photo.dbId ?: 0,
            appointmentId = appointmentId,
            fieldKey = photo.fieldName,
            fieldId = photo.fieldId,
            sectionId = photo.sectionId,
            path = photo.path,
            url = photo.url,
            comment = photo.comment,
            isUploaded = photo.isUploaded
        )
    }

    /**
     * The entity id becomes dbId, so a photo read here and written back with photoToDatabase keeps
     * the same id.
     */
    fun photosFromDatabase(entities: List<InspectionPhotoEntity>): List<Photo> {
        return entities.map {
            Photo(
                dbId = it.id,
                url = it.url,
                path = it.path,
                sectionId = it.sectionId,
                fieldName = it.fieldKey,
                comment = it.comment,
                isUploaded = it.isUploaded,
                fieldId = it.fieldId
            )
        }
    }

    fun fromDatabase(
        sections: List<InspectionSectionEntity>,
        fields: List<InspectionFormFieldEntity>
    ): List<InspectionSection> {
        // Sections keep their input order. Each one's fields are picked by matching sectionId and
        // converted, and fields that return null are dropped. A section with no surviving fields
        // still appears, with an empty list.
        return sections.map { sectionEntity ->
            val sectionFields = fields.filter { it.sectionId == sectionEntity.sectionId }
                .mapNotNull { fieldEntity -> fromDatabase(fieldEntity) }
            fromDatabase(sectionEntity, sectionFields)
        }
    }

    // Separate JVM name: erases to the same signature as fromDatabase(sections, fields)
    @JvmName("fromDatabase_2")
    fun fromDatabase(
        values: List<InspectionFieldValueEntity>,
        photos: List<InspectionPhotoEntity>,
    ): Map<String, FieldValuesSnapshot> {
        // Values and photos are grouped separately, then their section ids are combined.
        val valuesPerSection = values.groupBy { it.sectionId }
        val photosPerSection = photos.groupBy { it.sectionId }

        // Taking the union of both key sets means a section with only photos, or only values,
        // still gets a snapshot. For example, values in "a" and photos in "a" and "b" give keys a
        // and b, and b gets an empty values map.
        return (valuesPerSection.keys + photosPerSection.keys)
            .associateWith { sectionId ->
                FieldValuesSnapshot(
                    values = valuesPerSection[sectionId]?.associate {
                        // Within one section, a repeated fieldName keeps the last entity.
                        it.fieldName to fromDatabase(it)
                    } ?: mapOf(),
                    photos = photosFromDatabase(photosPerSection[sectionId] ?: listOf()),
                )
            }
    }

    /**
     * Flattens every section into one map keyed by fieldKey, with the outer section key becoming
     * sectionId in each request. If two sections hold the same fieldKey, the later section's entry
     * replaces the earlier one. The snapshots' photos are not included.
     */
    fun formValuesToNetwork(sectionValues: Map<String, FieldValuesSnapshot>): Map<String, FieldValueApiRequest> {
        return sectionValues.flatMap { section ->
            section.value.values.map { field ->
                field.value.fieldKey to FieldValueApiRequest(
                    sectionId = section.key,
                    value = field.value,
                    unitId = field.value.unitId,
                    fieldId = field.value.fieldId
                )
            }
        }
            .toMap()
    }

    /**
     * Converts each archived entity with fromDatabase(ArchivedAppointmentEntity).
     */
    fun archivedAppointmentsFromDatabase(entities: List<ArchivedAppointmentEntity>): List<Appointment> {
        return entities.map { entity ->
            fromDatabase(entity)
        }
    }

    /**
     * Decodes carDetails and status exactly as the AppointmentEntity overload does.
     */
    fun fromDatabase(entity: ArchivedAppointmentEntity): Appointment {
        val carDetailsType = TypeToken.getParameterized(Map::class.java, String::class.java, FieldValue::class.java).type
        val carDetails = gson.fromJson<Map<String, FieldValue>>(entity.carDetailsJson, carDetailsType)

        return Appointment(
            appointmentId = entity.appointmentId,
            userPhone = entity.userPhone,
            inspectionType = entity.inspectionType,
            vinNumber = entity.vinNumber,
            carMake = entity.carMake,
            carModel = entity.carModel,
            salesManagerName = entity.salesManagerName,
            dateCreated = entity.dateCreated,
            carDetails = carDetails,
            status = InspectionStatus.parse(entity.status)
        )
    }

    /**
     * Uses the same JSON encoding that fromDatabase(ArchivedAppointmentEntity) reads back.
     */
    fun archiveAppointmentToDatabase(appointment: Appointment): ArchivedAppointmentEntity {
        val carDetailsType = TypeToken.getParameterized(Map::class.java, String::class.java, FieldValue::class.java).type
        val carDetailsJson = gson.toJson(appointment.carDetails, carDetailsType)

        return ArchivedAppointmentEntity(
            appointmentId = appointment.appointmentId,
            userPhone = appointment.userPhone,
            inspectionType = appointment.inspectionType,
            vinNumber = appointment.vinNumber,
            carMake = appointment.carMake,
            carModel = appointment.carModel,
            salesManagerName = appointment.salesManagerName,
            dateCreated = appointment.dateCreated,
            carDetailsJson = carDetailsJson,
            status = appointment.status.key
        )
    }

    /**
     * Writes every appointment field except the status.
     */
    fun appointmentInfoToDatabase(appointment: Appointment): AppointmentInfoEntity {
        val carDetailsType = TypeToken.getParameterized(Map::class.java, String::class.java, FieldValue::class.java).type
        val carDetailsJson = gson.toJson(appointment.carDetails, carDetailsType)

        return AppointmentInfoEntity(
            appointmentId = appointment.appointmentId,
            userPhone = appointment.userPhone,
            inspectionType = appointment.inspectionType,
            vinNumber = appointment.vinNumber,
            carMake = appointment.carMake,
            carModel = appointment.carModel,
            salesManagerName = appointment.salesManagerName,
            dateCreated = appointment.dateCreated,
            carDetailsJson = carDetailsJson,
        )
    }

    /**
     * Same mapping as sectionValuesFromDatabase, but returns the bare map: the last entity wins
     * for a repeated fieldName.
     */
    fun valuesFromDatabase(values: List<InspectionFieldValueEntity>): Map<String, FieldValue> {
        return values.associate { it.fieldName to fromDatabase(it) }
    }

    /**
     * Groups by sectionId, so sections without any field rows are absent from the map. Fields that
     * fail conversion are dropped, and a section whose fields are all dropped maps to an empty
     * list.
     */
    fun fieldsPerSectionFromDatabase(fields: List<InspectionFormFieldEntity>): Map<String, List<FormField>> {
        return fields
            .groupBy(keySelector = { it.sectionId })
            .mapValues { sectionFields ->
                sectionFields.value.mapNotNull { fieldEntity -> fromDatabase(fieldEntity) }
            }
    }
}
