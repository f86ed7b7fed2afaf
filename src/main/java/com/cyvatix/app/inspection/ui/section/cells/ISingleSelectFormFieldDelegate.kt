/*
 * Reports the newly chosen value of a single-select field and inherits popup reporting from
 * IPopupHandler.
 */
package com.cyvatix.app.inspection.ui.section.cells

import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.SelectValue

interface ISingleSelectFormFieldDelegate: IPopupHandler {
    fun onSingleSelectValueChanged(field: FormField, value: SelectValue)
}
