/*
 * An Android list cell for a form field that takes a whole number and, optionally, a unit picked
 * from a popup list. Each text edit is parsed to a Long, stored in the bound FormFieldState as a
 * fresh IntValue (or null) and reported to the delegate. The border and hint turn accent-colored
 * while a value is present. The unit lives both in chosenUnit and in the stored value's unitId.
 * Edits and unit picks do nothing while formFieldState is null, so bind must run first.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValueUnit
import com.cyvatix.app.common.ui.popup.PopupList
import com.cyvatix.app.inspection.ui.section.FormFieldState

class IntegerInputFormFieldCell(
    view: View,
    private val delegate: IIntegerInputFormFieldDelegate
) : BaseFormFieldCell(view) {

    companion object {
        val LAYOUT: Int = R.layout.cell_form_integer_input
    }

    private val inputView: TextInputLayout = view.findViewById(R.id.inputLayout)
    private val unitLayout: ConstraintLayout = view.findViewById(R.id.unitLayout)
    private val unitLabel: TextView = view.findViewById(R.id.unitValueView)

    private val defaultColorStates = ContextCompat.getColorStateList(view.context, R.color.field_border)
    private val accentColorStates = ContextCompat.getColorStateList(view.context, R.color.accent)

    private val defaultColor = ContextCompat.getColor(view.context, R.color.field_border)
    private val accentColor = ContextCompat.getColor(view.context, R.color.accent)

    private var chosenUnit: FieldValueUnit? = null
    private var popup: PopupWindow? = null

    init {
        inputView.editText?.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Text that is not a valid Long, such as an empty box, "12a" or a number beyond
                // Long range, gives null. That clears the stored value and draws the field
                // unfilled.
                val newValue = s?.toString()?.toLongOrNull()

                updateValue(newValue)
                updateState(newValue != null)

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

        })

        // On focus change, the colors follow the stored value rather than the raw text.
        inputView.editText?.setOnFocusChangeListener { view, b ->
            val value = formFieldState?.value as? FieldValue.IntValue
            updateState(value?.value != null)
        }

        unitLayout.setOnClickListener {
            showUnitSelectionPopup()
        }
    }

    override fun onRecycled() {
        super.onRecycled()

        // Dismisses an open popup and drops the reference, so a recycled cell keeps no popup from
        // its previous field.
        popup?.run {
            if (isShowing) dismiss()
            popup = null
        }
    }

    private fun showUnitSelectionPopup() {
        // Prefers the stored value's unitId and falls back to chosenUnit when there is no value or
        // it has no unit. The matching item gets the check icon.
        val selectedUnitId = formFieldState?.value?.unitId ?: chosenUnit?.id
        val units = formFieldState?.field?.units ?: emptyList()

        // The shown popup is kept for onRecycled and also handed to the delegate.
        popup = PopupList.withItems(itemView.context, units)
            .matchAnchorWidth(true)
            .defaultItemListAdapter(object : PopupList.IItemResolver<FieldValueUnit> {
                override fun getItemText(item: FieldValueUnit) = item.name
                override fun getItemIcon(item: FieldValueUnit) = if (item.id == selectedUnitId) R.drawable.ic_selected else 0
                override fun isSelected(item: FieldValueUnit) = item.id == selectedUnitId
            })
            .listener(object : PopupList.IItemClickListener<FieldValueUnit> {
                override fun onClick(item: FieldValueUnit) = selectUnit(item)
            })
            .show(itemView)
            .also { delegate.handlePopupShown(it) }

    }

    private fun selectUnit(unit: FieldValueUnit) {
        chosenUnit = unit

        // With no value yet, the unit is held only in chosenUnit, and updateValue applies it to
        // the next typed number.
        val fieldLayoutState = formFieldState ?: return
        fieldLayoutState.value?.unitId = unit.id

        unitLabel.text = unit.name

        delegate.integerFieldValueChanged(fieldLayoutState.field, fieldLayoutState.value as? FieldValue.IntValue)
    }

    private fun updateValue(value: Long?) {
        val fieldState = formFieldState ?: return
        if (value == null) {
            fieldState.value = null

        } else {
            // A new IntValue each time, so the view model sees the change. It keeps an existing
            // IntValue's unitId, else takes chosenUnit.
            val fieldValue = FieldValue.IntValue(
                fieldState.field.id,
                fieldState.field.key,
                value,
                if (fieldState.value is FieldValue.IntValue) fieldState.value?.unitId else chosenUnit?.id
            )
            fieldState.value = fieldValue
        }
        // After the text is cleared, the delegate receives null.
        delegate.integerFieldValueChanged(fieldState.field, fieldState.value as? FieldValue.IntValue)
    }

    private fun updateState(isFilled: Boolean) {
        inputView.run {
            isSelected = isFilled
            editText?.run { isSelected = isFilled }
            setBoxStrokeColor(if (isFilled) accentColor else defaultColor)
            setDefaultHintTextColor(if (isFilled) accentColorStates else defaultColorStates)
            setHintTextColor(if (isFilled) accentColorStates else defaultColorStates)
        }
    }

    override fun bind(state: FormFieldState) {
        super.bind(state)

        // bind field info
        inputView.isHintAnimationEnabled = false
        inputView.hint = state.field.label
        val value = (state.value as? FieldValue.IntValue)?.value
        // setText also fires the text watcher, so binding rebuilds the IntValue and notifies the
        // delegate.
        inputView.editText?.setText(value?.toString(), TextView.BufferType.NORMAL)
        updateState(value != null)
        inputView.isHintAnimationEnabled = true

        // bind units
        val hasUnits = state.field.units?.isNotEmpty() == true
        unitLayout.visibility = if (hasUnits) View.VISIBLE else View.GONE

        if (unitLayout.visibility == View.VISIBLE) {
            // units is non-empty here because the layout is visible only when hasUnits is true.
            // With units [kg id 1, lb id 2], a unitId of 2 picks lb, and a null or unknown unitId
            // picks kg. The pick is written back so the stored value matches the label.
            chosenUnit = (state.value?.unitId.let { unitId ->
                state.field.units!!.firstOrNull { it.id == unitId } ?: state.field.units!!.first()
            })
            unitLabel.text = chosenUnit?.name
            state.value?.unitId = chosenUnit?.id

        } else {
            // With no units, a newly created value gets a null unitId.
            chosenUnit = null
        }
    }
}
