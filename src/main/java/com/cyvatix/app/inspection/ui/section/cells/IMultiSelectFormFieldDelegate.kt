/*
 * Callbacks from a multi-select field for adding, opening and deleting photos, removing or adding
 * selected values, and setting the field's OK flag. The three photo methods have exactly the same
 * signatures as in IPhotoListFormFieldCellDelegate.
 */
package com.cyvatix.app.inspection.ui.section.cells

import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.domain.form.SelectValue

interface IMultiSelectFormFieldDelegate {
    fun addPhotoClicked(field: FormField)
    fun photoClicked(field: FormField, photo: Photo)
    fun deletePhotoClicked(field: FormField, photo: Photo)
    fun multiSelectDeleteClicked(field: FormField, value: SelectValue)
    fun multiSelectAddClicked(field: FormField)
    fun multiSelectSetOkValue(field: FormField, isOk: Boolean)

}
