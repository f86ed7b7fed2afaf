/*
 * Callbacks from a file list field for adding, opening and deleting a file, each given the field
 * it belongs to.
 */
package com.cyvatix.app.inspection.ui.section.cells

import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo

interface IFileListFormFieldCellDelegate {
    fun addFileClicked(field: FormField)
    fun fileClicked(field: FormField, photo: Photo)
    fun deleteFileClicked(field: FormField, photo: Photo)
}
