package com.cyvatix.app.common.domain.form

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class FieldValueTypeAdapter : TypeAdapter<FieldValue>() {
    /**
     * Only the raw value is written; fieldId, fieldKey and unitId are dropped.
     */
    override fun write(writer: JsonWriter, fieldValue: FieldValue) {
        when (fieldValue) {
            is FieldValue.IntValue -> writer.value(fieldValue.value)
            is FieldValue.StringValue -> writer.value(fieldValue.value)
            is FieldValue.BoolValue -> writer.value(fieldValue.value)
            is FieldValue.IdList -> {
                writer.beginArray()
                fieldValue.valuesIds.forEach {
                    writer.value(it)
                }
                writer.endArray()
            }
            is FieldValue.NullValue -> writer.nullValue()
        }
    }

    /**
     * Any exception or unexpected token, such as an object, yields null instead of propagating. The
     * value is read to its end either way, so the enclosing parse goes on after it.
     */
    override fun read(reader: JsonReader): FieldValue? {
        var inArray = false
        return try {
            when (reader.peek()) {
                JsonToken.BEGIN_ARRAY -> {
                    reader.beginArray()
                    inArray = true
                    val valuesIds = mutableListOf<Int>()
                    // A single non-integer element makes the whole list null.
                    while (reader.peek() != JsonToken.END_ARRAY) valuesIds.add(
                        reader.nextInt()
                    )
                    reader.endArray()
                    // fieldId, fieldKey and unitId keep their defaults; callers set them after
                    // reading.
                    FieldValue.IdList(valuesIds = valuesIds)
                }
                JsonToken.BOOLEAN -> FieldValue.BoolValue(value = reader.nextBoolean())
                // A fractional number like 1.5 fails nextLong and becomes null. A quoted "5" peeks
                // as STRING and becomes a StringValue.
                JsonToken.NUMBER -> FieldValue.IntValue(value = reader.nextLong())
                JsonToken.STRING -> FieldValue.StringValue(value = reader.nextString())
                JsonToken.NULL -> FieldValue.NullValue()
                else -> {
                    reader.skipValue()
                    null
                }
            }
        } catch (e: Exception) {
            // The element or number that failed was not consumed. Broken JSON can't be skipped.
            runCatching {
                if (inArray) {
                    while (reader.hasNext()) reader.skipValue()
                    reader.endArray()
                } else reader.skipValue()
            }
            null
        }
    }
}
