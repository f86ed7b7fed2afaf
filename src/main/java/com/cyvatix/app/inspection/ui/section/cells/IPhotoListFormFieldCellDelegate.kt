/*
 * Callbacks from a photo list field. The same three signatures also appear in
 * IMultiSelectFormFieldDelegate.
 */
package com.cyvatix.app.inspection.ui.section.cells

import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo

interface IPhotoListFormFieldCellDelegate {
    fun addPhotoClicked(field: FormField)
    fun photoClicked(field: FormField, photo: Photo)
    fun deletePhotoClicked(field: FormField, photo: Photo)
}
