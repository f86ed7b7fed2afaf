/*
 * Shows a single-choice field as tappable text chips in a FlowLayout. bind passes the field's
 * values and the chosen id to displayPossibleValues, which reuses the chips already in the
 * container, trims extra ones and inflates missing ones. A chip tap goes to selectValue, which
 * notifies the delegate, stores the id and moves the highlight, using selectedView to find the
 * chip to clear.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.common.ui.layout.FlowLayout
import com.cyvatix.app.inspection.ui.section.FormFieldState

class SwitchSelectFormFieldCell(
    view: View,
    private val delegate: ISingleSelectFormFieldDelegate
) : BaseFormFieldCell(view) {

    companion object {
        val LAYOUT = R.layout.cell_form_switch_select
    }

    private val labelView: TextView = view.findViewById(R.id.label)
    private val valuesContainer: FlowLayout = view.findViewById(R.id.valuesLayout)
    private val filledView: View = view.findViewById<ConstraintLayout>(R.id.container)

    private var selectedView: View? = null

    override fun bind(state: FormFieldState) {
        super.bind(state)
        labelView.text = state.field.label
        // Fields that are not SingleSelect get their label but keep whatever chips are already
        // shown.
        val possibleValues = (state.field as? FormField.SingleSelect)?.values ?: return
        val selectedId = (state.value as? FieldValue.IntValue)?.value?.toInt()
        displayPossibleValues(possibleValues, selectedId)
    }

    private fun displayPossibleValues(
        possibleValues: List<SelectValue>,
        selectedId: Int?
    ) {
        val size = valuesContainer.childCount
        // With 5 children and 3 values, the 2 at indices 3 and 4 are removed; with 2 children and
        // 4 values, indices 0 and 1 are reused and 2 and 3 are inflated.
        if (size > possibleValues.size) {
            valuesContainer.removeViews(possibleValues.size, size - possibleValues.size)
        }
        filledView.isSelected = selectedId != null
        val inflater = LayoutInflater.from(itemView.context)
        possibleValues.forEachIndexed { index, value ->
            val view = if (index >= size) {
                // Inflated without attaching, so the chip takes its layout params from the
                // container and is added once, just below.
                val newValueView = inflater.inflate(
                    R.layout.block_single_select_value,
                    valuesContainer,
                    false
                ) as TextView
                valuesContainer.addView(newValueView)
                newValueView
            } else {
                valuesContainer.getChildAt(index) as TextView
            }
            view.text = value.title
            val selected = selectedId != null && value.id == selectedId
            view.isSelected = selected
            if (selected) {
                selectedView = view
            }
            // Replaced on every bind so a reused chip reports the value now at its index.
            view.setOnClickListener {
                selectValue(value, view)
            }
        }
    }

    private fun selectValue(value: SelectValue, valueView: TextView) {
        val state = formFieldState ?: return
        // The delegate is called before state.value changes.
        delegate.onSingleSelectValueChanged(state.field, value)
        if (state.value is FieldValue.IntValue) {
            (state.value as FieldValue.IntValue).value = value.id.toLong()
        } else {
            state.value = FieldValue.IntValue(state.field.id, state.field.key, value.id.toLong())
        }
        filledView.isSelected = true
        // Clears only the chip remembered in selectedView; the tapped chip then becomes the
        // remembered one.
        selectedView?.isSelected = false
        valueView.isSelected = true
        selectedView = valueView
    }
}
