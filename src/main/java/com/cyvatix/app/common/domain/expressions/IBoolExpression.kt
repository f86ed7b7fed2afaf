/*
 * Contract for conditions evaluated against a form, reporting the field names they read.
 */
package com.cyvatix.app.common.domain.expressions

interface IBoolExpression {
    fun calculate(form: IForm): Boolean
    fun getDynamicParams(): Set<String>
}
