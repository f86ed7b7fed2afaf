/*
 * Reports a text field's new value, which may be null, and inherits popup reporting from
 * IPopupHandler.
 */
package com.cyvatix.app.inspection.ui.section.cells

import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField

interface ITextInputFormFieldDelegate: IPopupHandler {
    fun textFieldValueChanged(field: FormField, value: FieldValue.StringValue?)
}
