/*
 * Signals an expression tree whose shape or operator the parser cannot handle.
 */
package com.cyvatix.app.common.domain.expressions.parser

class ParseException(message: String) : Exception(message)
