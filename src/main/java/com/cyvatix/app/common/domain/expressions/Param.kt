/*
 * Operands for expressions: literal strings, ints, booleans and string lists, names looked up on a
 * form, and NotComparable, which makes Equals return false.
 */
package com.cyvatix.app.common.domain.expressions

sealed class Param {
    data class StringParam(val value: String) : Param()
    data class NumberParam(val value: Int) : Param()
    data class BoolParam(val value: Boolean) : Param()
    data class FieldParam(val fieldName: String) : Param()
    data class ReadOnlyParam(val fieldName: String) : Param()
    data class StringListParam(val values: List<String>) : Param()
    object NotComparable : Param()
}
