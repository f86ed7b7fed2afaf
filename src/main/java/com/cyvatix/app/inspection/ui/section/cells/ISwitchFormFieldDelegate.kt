/*
 * Reports a switch field change. The Boolean is nullable, so null may be sent as well as true and
 * false.
 */
package com.cyvatix.app.inspection.ui.section.cells

import com.cyvatix.app.common.domain.form.FormField

interface ISwitchFormFieldDelegate {
    fun switchValueChanged(field: FormField, value: Boolean?)
}
