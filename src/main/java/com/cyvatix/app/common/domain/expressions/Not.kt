/*
 * Negates the wrapped expression's result and reports the same dynamic params it does.
 */
package com.cyvatix.app.common.domain.expressions

class Not(private val expression: IBoolExpression) : IBoolExpression {

    override fun calculate(form: IForm): Boolean = !expression.calculate(form)

    override fun getDynamicParams(): Set<String> = expression.getDynamicParams()
}
