/*
 * Models a form field's value as one of five sealed kinds, each carrying a field id, a key and an
 * optional unit id. isEmpty decides emptiness per kind. equals and hashCode look only at the kind,
 * the unitId and the value, and ignore fieldId and fieldKey, so values from different fields can
 * be equal.
 */
package com.cyvatix.app.common.domain.form

sealed class FieldValue(
    var fieldId: Int,
    var fieldKey: String,
    var unitId: Int?
) {

    class IntValue(
        fieldId: Int = 0,
        fieldKey: String = "",
        var value: Long,
        unitId: Int? = null
    ) : FieldValue(fieldId, fieldKey, unitId)

    class StringValue(
        fieldId: Int = 0,
        fieldKey: String = "",
        var value: String,
        unitId: Int? = null
    ) : FieldValue(fieldId, fieldKey, unitId)

    class IdList(
        fieldId: Int = 0,
        fieldKey: String = "",
        var valuesIds: List<Int>,
        unitId: Int? = null
    ) : FieldValue(fieldId, fieldKey, unitId)

    class BoolValue(
        fieldId: Int = 0,
        fieldKey: String = "",
        var value: Boolean,
        unitId: Int? = null
    ) : FieldValue(fieldId, fieldKey, unitId)

    /**
     * NullValue always has a null unitId.
     */
    class NullValue(
        fieldId: Int = 0,
        fieldKey: String = ""
    ) : FieldValue(fieldId, fieldKey, null)

    /**
     * IntValue and BoolValue are never empty, so 0 and false count as filled, while a StringValue
     * holding only spaces counts as empty.
     */
    fun isEmpty(): Boolean {
        return when (this) {
            is NullValue -> true
            is IdList -> this.valuesIds.isEmpty()
            is StringValue -> this.value.isBlank()
            else -> false
        }
    }

    fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        // The classes must match exactly, so an IntValue never equals a StringValue even when both
        // show the same text.
        if (this::class == other::class) {
            if (unitId != (other as FieldValue).unitId) {
                return false
            }

            when (this) {
                is StringValue -> {
                    return this.value == (other as StringValue).value
                }
                is IdList -> {
                    return this.valuesIds == (other as IdList).valuesIds
                }
                is IntValue -> {
                    return this.value == (other as IntValue).value
                }
                is BoolValue -> {
                    return this.value == (other as BoolValue).value
                }
                is NullValue -> {
                    // Any two NullValues are equal, since their unitId is always null.
                    return true
                }
            }
        }

        return false
    }

    override fun hashCode(): Int {
        val unitIdCode = unitId?.hashCode() ?: 0
        val valueCode = when (this) {
            is NullValue -> 0
            is IdList -> this.valuesIds.hashCode()
            is StringValue -> this.value.hashCode()
            is IntValue -> this.value.hashCode()
            is BoolValue -> this.value.hashCode()
        }

        // Equal values give equal hashes because only unitId and value feed in; for example unitId
        // 3 with BoolValue true (hash 1231) gives 3 xor 2462 = 2461.
        return unitIdCode xor (valueCode shl 1)
    }

}
