/*
 * Contract for building an IBoolExpression from a possibly null ExpressionNode.
 */
package com.cyvatix.app.common.domain.expressions.parser

import com.cyvatix.app.common.domain.expressions.IBoolExpression

interface IExpressionParser {
    fun parse (node: ExpressionNode?): IBoolExpression
}
