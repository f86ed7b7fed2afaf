/*
 * Backs the multi-select picker. It loads a multi-select field, its stored id list and the values
 * whose rules currently hold. It records the user's new selection and saves it only when it has
 * changed. The value and isChanged fields carry state between loadFieldAndValue, updateValue and
 * saveChanges.
 */
package com.cyvatix.app.inspection.ui.multi_select

import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.inspection.domain.FormValuesProvider
import com.cyvatix.app.inspection.domain.InspectionInteractor
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function3

class MultiSelectPickerViewModel(
    private val interactor: InspectionInteractor,
    private val args: MultiSelectPickerViewModelArgs
) : ViewModel() {
    private var isChanged = false
    private var value: FieldValue.IdList? = null

    /**
     * Loads the field definition first, because the allowed values need it. The field is cast to
     * FormField.MultiSelect, so args must name a multi-select field.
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
                .zipWith(allowedValues(it as FormField.MultiSelect)) { result, allowed ->
                    value = result as FieldValue.IdList
                    // The "ok" entry is not offered as a selectable value
                    val values = allowed
                        .filter { !it.title.equals("ok", ignoreCase = true) }

                    // The stored value also becomes the working value. A later saveChanges without
                    // any edit still saves nothing, because isChanged stays false.
                    Triple(it, values, value!!)
                }
        }

    /**
     * The field's values whose rules hold for the inspection's values and car details.
     */
    private fun allowedValues(field: FormField.MultiSelect): Single<List<SelectValue>> =
        Single.zip(interactor.loadInspection(args.appointmentId), interactor.loadFormFields(args.inspectionType),
            interactor.loadInspectionFormValues(args.appointmentId), Function3 { appointment, fields, values ->
                val form = FormValuesProvider(fields.values.flatten().associateBy { it.key }, values, appointment.carDetails)
                // A value with no isActive rule is kept, and one whose rule gives false is
                // dropped. For example, with three values where one rule yields false, two remain.
                field.values.filter { it.isActive?.calculate(form) != false }
            })

    /**
     * Replaces the whole selection, not a single toggle. The caller passes the full list of
     * selected ids.
     */
    fun updateValue(selected: List<Int>) {
        isChanged = true
        value = FieldValue.IdList(args.fieldId, args.fieldName, selected)
    }

    fun saveChanges(): Completable =
        if (!isChanged) Completable.complete()
        else value?.let {
            // The flag is cleared before the save runs. A repeated call completes at once, even if
            // the first save fails.
            isChanged = false
            interactor.saveInspectionFieldValue(args.appointmentId, args.sectionId, it)
        } ?: Completable.complete()
}
