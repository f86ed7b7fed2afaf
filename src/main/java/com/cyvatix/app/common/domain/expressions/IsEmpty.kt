/*
 * Tests whether an operand is empty: literals are judged directly, while field and read-only
 * operands are looked up on the form and judged by their runtime type.
 */
package com.cyvatix.app.common.domain.expressions

class IsEmpty(private val param: Param) : IBoolExpression {
    override fun calculate(form: IForm): Boolean {
        // Literal cases return from inside this when, so only FieldParam and ReadOnlyParam reach
        // the type check below; numbers, booleans and NotComparable never count as empty.
        val value: Any? = when (param) {
            is Param.FieldParam -> form.getFieldValue(key = param.fieldName)
            is Param.ReadOnlyParam -> form.getReadOnlyValue(key = param.fieldName)
            is Param.StringParam -> return param.value.isBlank()
            is Param.NumberParam -> return false
            is Param.BoolParam -> return false
            is Param.StringListParam -> return param.values.isEmpty()
            is Param.NotComparable -> return false
        }

        return when (value) {
            // A missing value counts as empty, as do blank strings such as "  " and empty
            // collections, maps or arrays; any other type is non-empty.
            null -> true
            is String -> value.isBlank()
            is Collection<*> -> value.isEmpty()
            is Map<*, *> -> value.isEmpty()
            is IntArray -> value.isEmpty()
            is LongArray -> value.isEmpty()
            is BooleanArray -> value.isEmpty()
            is Array<*> -> value.isEmpty()
            else -> false
        }
    }

    /**
     * Both field and read-only names are reported here.
     */
    override fun getDynamicParams(): Set<String> {
        return setOfNotNull(
            (param as? Param.FieldParam)?.fieldName,
            (param as? Param.ReadOnlyParam)?.fieldName
        )
    }
}
