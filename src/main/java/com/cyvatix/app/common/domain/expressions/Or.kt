/*
 * True when any child is true, stopping at the first; an empty list is false. Params are the
 * union.
 */
package com.cyvatix.app.common.domain.expressions

class Or(private val expressions: List<IBoolExpression>) : IBoolExpression {

    override fun calculate(form: IForm): Boolean = expressions.any { it.calculate(form = form) }

    override fun getDynamicParams(): Set<String> = expressions.flatMap { it.getDynamicParams() }.toSet()
}
