/*
 * True only when every child expression is true, stopping at the first false; an empty list is
 * true.
 */
package com.cyvatix.app.common.domain.expressions

data class And(private val expressions: List<IBoolExpression>) : IBoolExpression {

    override fun calculate(form: IForm): Boolean = expressions.all { it.calculate(form = form) }

    override fun getDynamicParams(): Set<String> {
        val params = expressions.flatMap { it.getDynamicParams() }
        return params.toSet()
    }
}
