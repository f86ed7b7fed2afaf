/*
 * Pairs one form field definition with its current answer and attached photos, both mutable and
 * nullable.
 */
package com.cyvatix.app.inspection.ui.section

import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo

data class FormFieldState(
    val field: FormField,
    var value: FieldValue?,
    var photos: List<Photo>?,
)
