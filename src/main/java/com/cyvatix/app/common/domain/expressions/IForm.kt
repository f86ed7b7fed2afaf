/*
 * Supplies values by name, from editable fields and from read-only data.
 */
package com.cyvatix.app.common.domain.expressions

interface IForm {
    fun getFieldValue(key: String): Any?
    fun getReadOnlyValue(key: String): Any?
}
