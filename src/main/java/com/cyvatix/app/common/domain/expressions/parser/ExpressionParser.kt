/*
 * Turns an ExpressionNode tree into IBoolExpression objects by recursive descent. A node of type
 * op names its operator in value. The not, and and or operators call parse on each argument, while
 * is_empty and eq turn their arguments into literal, field or read-only params through toParam.
 * Any malformed shape throws ParseException.
 */
package com.cyvatix.app.common.domain.expressions.parser

import com.cyvatix.app.common.domain.expressions.And
import com.cyvatix.app.common.domain.expressions.Equals
import com.cyvatix.app.common.domain.expressions.IBoolExpression
import com.cyvatix.app.common.domain.expressions.IsEmpty
import com.cyvatix.app.common.domain.expressions.Not
import com.cyvatix.app.common.domain.expressions.Or
import com.cyvatix.app.common.domain.expressions.Param

class ExpressionParser : IExpressionParser {
    override fun parse(node: ExpressionNode?): IBoolExpression {
        // A null node also fails here, because null?.type is null and so differs from op.
        if (node?.type != "op") throw ParseException("Cannot parse null object")

        return when (node.value) {
            "is_empty" -> {
                val params = node.args?.map { toParam(it) } ?: throw ParseException("Cannot parse null object")
                // Only the first argument is used, and it must be a var node; the other arguments
                // are still converted, so an unknown type among them throws.
                IsEmpty(params.getOrNull(0) as? Param.FieldParam ?: throw ParseException("Cannot parse is_empty argument"))
            }
            "not" -> {
                val params = node.args?.map { parse(it) } ?: throw ParseException("Cannot parse null object")
                // Every argument is parsed and must be valid, but Not keeps only the first.
                Not(params.getOrNull(0) ?: throw ParseException("Cannot parse null object"))
            }
            "and" -> {
                val params = node.args?.map { parse(it) } ?: throw ParseException("Cannot parse null object")
                // An empty args list is rejected, so And and Or always get at least one operand.
                if (params.isEmpty()) throw ParseException("Cannot parse null object")
                And(params)
            }
            "or" -> {
                val params = node.args?.map { parse(it) } ?: throw ParseException("Cannot parse null object")
                if (params.isEmpty()) throw ParseException("Cannot parse null object")
                Or(params)
            }
            "eq" -> {
                val params = node.args?.map { toParam(it) } ?: throw ParseException("Cannot parse null object")
                // Only the first two params are compared; for example [var "x", int "5"] gives
                // Equals(FieldParam("x"), NumberParam(5)).
                if (params.size < 2) throw ParseException("Cannot parse null object")
                Equals(params[0], params[1])
            }
            else -> throw ParseException("Cannot parse operator: ${node.value}")
        }
    }

    /**
     * Maps a leaf node's type to a Param. bool values use toBoolean, so "TRUE" gives true and
     * "yes" gives false.
     */
    private fun toParam(node: ExpressionNode?): Param {
        if (node == null) throw ParseException("Cannot parse null object")
        return when (node.type) {
            "string", "str" -> Param.StringParam(node.value)
            "int", "integer" -> Param.NumberParam(node.value.toInt())
            "bool", "boolean" -> Param.BoolParam(node.value.toBoolean())
            "var" -> Param.FieldParam(node.value)
            "info" -> Param.ReadOnlyParam(node.value)
            else -> throw ParseException("Cannot parse param of type: ${node.type}")
        }
    }

}
