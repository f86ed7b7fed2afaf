/*
 * Compares two operands for loose equality after resolving field and read-only names through the
 * form. Resolved values are first normalised into literal Param kinds, then paramEqual compares
 * across kinds by string form or truthiness. An operand that cannot be normalised makes the result
 * false without comparing.
 */
package com.cyvatix.app.common.domain.expressions

class Equals(private val first: Param, private val second: Param) : IBoolExpression {
    override fun calculate(form: IForm): Boolean {
        // Longs are narrowed with toInt. Lists collapse by content: empty becomes StringParam(""),
        // one string becomes StringParam, several strings become StringListParam, and a list
        // starting with a number keeps only that first number, so listOf(3, 4) gives
        // NumberParam(3).
        fun toComparableParam(value: Any?): Param {
            return when (value) {
                is Int -> Param.NumberParam(value)
                is Long -> Param.NumberParam(value.toInt())
                is String -> Param.StringParam(value)
                is Boolean -> Param.BoolParam(value)
                is List<*> -> if (value.isEmpty()) Param.StringParam("") else when (val firstValueInList = value.first()) {
                    is String ->
                        if (value.size == 1) Param.StringParam(firstValueInList)
                        else Param.StringListParam(value as List<String>)

                    is Int -> Param.NumberParam(firstValueInList)
                    is Long -> Param.NumberParam(firstValueInList.toInt())
                    else -> Param.NotComparable
                }

                else -> Param.NotComparable
            }
        }

        // Literal operands pass through unchanged, so a literal NotComparable also ends in false.
        fun resolve(param: Param): Param = when (param) {
            is Param.ReadOnlyParam -> toComparableParam(value = form.getReadOnlyValue(key = param.fieldName))
            is Param.FieldParam -> toComparableParam(value = form.getFieldValue(key = param.fieldName))
            else -> param
        }

        val resolvedFirst = resolve(first)
        if (resolvedFirst is Param.NotComparable) return false
        // The second operand is read only after the first resolves to something comparable.
        val resolvedSecond = resolve(second)
        if (resolvedSecond is Param.NotComparable) return false
        return paramEqual(first = resolvedFirst, second = resolvedSecond)
    }

    /**
     * Only FieldParam names are reported; literal and ReadOnlyParam operands contribute nothing.
     */
    override fun getDynamicParams(): Set<String> =
        setOfNotNull(
            (first as? Param.FieldParam)?.fieldName,
            (second as? Param.FieldParam)?.fieldName
        )

    /**
     * Mixed kinds compare through toString, so StringParam("true") equals BoolParam(true) and
     * StringParam("7") equals NumberParam(7); a string list matches when it contains the other
     * value or shares any element with another list.
     */
    private fun paramEqual(first: Param, second: Param): Boolean = when (first) {
        is Param.BoolParam -> when (second) {
            is Param.BoolParam -> if (first.value == second.value) true else false
            is Param.StringParam -> if (first.value.toString() == second.value) true else false
            is Param.NumberParam -> when {
                // Booleans match numbers by truthiness: true equals any nonzero value such as 5,
                // false equals only 0.
                first.value && second.value != 0 -> true
                !first.value && second.value == 0 -> true
                else -> false
            }

            is Param.StringListParam -> second.values.contains(first.value.toString())
            else -> false
        }

        is Param.NumberParam -> when (second) {
            is Param.NumberParam -> if (first.value == second.value) true else false
            is Param.StringParam -> if (first.value.toString() == second.value) true else false
            is Param.BoolParam -> when {
                // Same truthiness rule with the operands swapped: NumberParam(0) equals
                // BoolParam(false).
                second.value && first.value != 0 -> true
                !second.value && first.value == 0 -> true
                else -> false
            }

            is Param.StringListParam -> second.values.contains(first.value.toString())
            else -> false
        }

        is Param.StringParam -> when (second) {
            is Param.StringParam -> if (first.value == second.value) true else false
            is Param.NumberParam -> if (first.value == second.value.toString()) true else false
            is Param.BoolParam -> if (first.value == second.value.toString()) true else false
            is Param.StringListParam -> second.values.contains(first.value)
            else -> false
        }

        is Param.StringListParam -> when (second) {
            is Param.BoolParam -> first.values.contains(second.value.toString())
            is Param.NumberParam -> first.values.contains(second.value.toString())
            is Param.StringParam -> first.values.contains(second.value)
            is Param.StringListParam -> first.values.toSet().intersect(second.values.toSet())
                .isNotEmpty()


            else -> false
        }

        else -> false
    }
}
