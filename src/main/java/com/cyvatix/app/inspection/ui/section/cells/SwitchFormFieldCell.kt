/*
 * Renders a yes/no field with three states: yes, no, or no answer. bind sets the label, draws the
 * current BoolValue and installs click handlers that capture the bound state. Each handler writes
 * the state, tells the delegate, and then redraws through updateState.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.inspection.ui.section.FormFieldState

class SwitchFormFieldCell(
    view: View,
    private val delegate: ISwitchFormFieldDelegate
) : BaseFormFieldCell(view) {

    companion object {
        val LAYOUT = R.layout.cell_form_switch
    }

    private val yesButton: TextView = view.findViewById(R.id.switchYes)
    private val noButton: TextView = view.findViewById(R.id.switchNo)
    private val label: TextView = view.findViewById(R.id.label)
    private val filledView: View = view.findViewById<ConstraintLayout>(R.id.container)

    override fun bind(state: FormFieldState) {
        super.bind(state)
        label.text = state.field.label
        updateState((state.value as? FieldValue.BoolValue)?.value)
        // Tapping the button that is already on clears the answer. With true stored, Yes sets null
        // and reports null, while No sets false.
        yesButton.setOnClickListener {
            if ((state.value as? FieldValue.BoolValue)?.value == true) {
                clearValue(state)
            } else {
                // An existing BoolValue is changed in place; otherwise a new one is built from the
                // field's id and key.
                if (state.value is FieldValue.BoolValue) {
                    (state.value as? FieldValue.BoolValue)?.value = true
                } else {
                    state.value = FieldValue.BoolValue(state.field.id, state.field.key, true)
                }
                delegate.switchValueChanged(state.field, true)
                updateState(true)
            }
        }
        noButton.setOnClickListener {
            if ((state.value as? FieldValue.BoolValue)?.value == false) {
                clearValue(state)
            } else {
                if (state.value is FieldValue.BoolValue) {
                    (state.value as? FieldValue.BoolValue)?.value = false
                } else {
                    state.value = FieldValue.BoolValue(state.field.id, state.field.key, false)
                }
                delegate.switchValueChanged(state.field, false)
                updateState(false)
            }
        }
    }

    /**
     * Null in the state and in the callback both mean the question is unanswered.
     */
    private fun clearValue(state: FormFieldState) {
        state.value = null
        delegate.switchValueChanged(state.field, null)
        updateState(null)
    }

    private fun updateState(value: Boolean?) {
        // The container is marked selected whenever any answer exists, and then exactly one button
        // is highlighted; with null, neither is.
        if (value != null) {
            filledView.isSelected = true
            yesButton.isSelected = value
            noButton.isSelected = !value
        } else {
            filledView.isSelected = false
            yesButton.isSelected = false
            noButton.isSelected = false
        }
    }

}
