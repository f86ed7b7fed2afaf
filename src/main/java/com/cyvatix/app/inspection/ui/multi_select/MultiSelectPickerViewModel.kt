package com.cyvatix.app.inspection.ui.multi_select

import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.inspection.domain.InspectionInteractor
import io.reactivex.Completable
import io.reactivex.Single

class MultiSelectPickerViewModel(
    private val interactor: InspectionInteractor,
    private val args: MultiSelectPickerViewModelArgs
) : ViewModel() {
    private var isChanged = false
    private var value: FieldValue.IdList? = null

    /**
     * Emits the field, its selectable values and the current selection. An absent or non-IdList
     * stored value becomes an empty IdList.
     */
    fun loadFieldAndValue(): Single<Triple<FormField, List<SelectValue>, FieldValue.IdList>>  =
        interactor.loadFormField(args.inspectionType, args.sectionId, args.fieldName).flatMap {
            interactor.loadInspectionFieldValue(
                args.appointmentId,
                args.sectionId,
                args.fieldName,
                args.fieldId
            ).filter { it is FieldValue.IdList }
                .toSingle(FieldValue.IdList(args.fieldId, args.fieldName, emptyList()))
                .map { result ->
                    value = result as FieldValue.IdList
                    // The "ok" entry is not offered as a selectable value
                    val values = (it as FormField.MultiSelect).values
                        .filter { !it.title.equals("ok", ignoreCase = true) }

                    Triple(it, values, value!!)
                }
        }

    /**
     * Replaces the whole selection; pass every selected id, not just the change.
     */
    fun updateValue(selected: List<Int>) {
        isChanged = true
        value = FieldValue.IdList(args.fieldId, args.fieldName, selected)
    }

    /**
     * isChanged is cleared when the Completable is built, not when it completes. A later call
     * without a new updateValue returns complete without saving.
     */
    fun saveChanges(): Completable =
        if (!isChanged) Completable.complete()
        else value?.let {
            isChanged = false
            interactor.saveInspectionFieldValue(args.appointmentId, args.sectionId, it)
        } ?: Completable.complete()
}
