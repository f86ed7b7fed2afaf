/*
 * Shows one form field as a labelled text input and, when the field defines units, a unit label
 * that opens a popup list for picking one. Typed text goes through the TextWatcher into the bound
 * FormFieldState's value, creating a StringValue if needed, and on to the delegate. A picked unit
 * goes through selectUnit to the same delegate call. The isFilled flag tracks whether the text is
 * non-blank and drives the selected state and accent colours through changeState.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.content.res.ColorStateList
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

class TextInputFormFieldCell(view: View, private val delegate: ITextInputFormFieldDelegate) : BaseFormFieldCell(view) {

    companion object {
        val LAYOUT = R.layout.cell_form_text_input
    }

    private val inputView: TextInputLayout = view.findViewById(R.id.inputLayout)
    private val unitLayout: ConstraintLayout = view.findViewById(R.id.unitLayout)
    private val unitLabel: TextView = view.findViewById(R.id.unitValueView)

    private var chosenUnit: FieldValueUnit? = null
    private var isFilled = false
    /**
     * Keeps the last popup shown so onRecycled can dismiss it.
     */
    private var popup: PopupWindow? = null

    /**
     * Colour state lists are used for hint colours, while the plain colour ints below are used for
     * the box stroke.
     */
    private val defaultColorStates: ColorStateList? =
        ContextCompat.getColorStateList(view.context, R.color.field_border)
    private val accentColorStates: ColorStateList? =
        ContextCompat.getColorStateList(view.context, R.color.accent)
    private val defaultColor = ContextCompat.getColor(view.context, R.color.field_border)
    private val accentColor = ContextCompat.getColor(view.context, R.color.accent)

    init {

        inputView.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With no bound state, typed text is neither stored nor sent to the delegate.
                val state = formFieldState ?: return
                val text = s?.toString() ?: ""
                // An existing StringValue is updated in place. Any other value, or null, is
                // replaced by a new StringValue that takes the currently chosen unit, once there
                // is text: binding an unanswered field leaves it unanswered.
                if (state.value is FieldValue.StringValue) {
                    (state.value as? FieldValue.StringValue)?.value = text
                } else if (text.isNotEmpty()) {
                    state.value = FieldValue.StringValue(state.field.id, state.field.key, text, chosenUnit?.id)
                }

                // The delegate gets null whenever the value is not a StringValue, for example an
                // unanswered field whose text is still empty.
                delegate.textFieldValueChanged(
                    field = state.field,
                    value = state.value as? FieldValue.StringValue
                )

                // Recolours only when filled-ness flips. Typing "a" into "" flips false to true,
                // but "ab" after "a" does not. Whitespace-only text counts as not filled.
                if (isFilled != !text.isBlank()) {
                    isFilled = !text.isBlank()
                    changeState(isFilled)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // A focus change only reapplies the current colours and leaves isFilled as it is.
        inputView.editText?.setOnFocusChangeListener { _, _ -> changeState(isFilled) }

        unitLayout.setOnClickListener {
            showUnitSelectionPopup()
        }
    }

    private fun changeState(isFilled: Boolean) {

        inputView.isSelected = isFilled
        inputView.editText?.isSelected = isFilled

        // The isFilled parameter shadows the field of the same name, so callers decide which state
        // is drawn.
        inputView.boxStrokeColor = if (isFilled) accentColor else defaultColor

        inputView.defaultHintTextColor = if (isFilled) accentColorStates else defaultColorStates
        inputView.hintTextColor = if (isFilled) accentColorStates else defaultColorStates
    }

    override fun bind(state: FormFieldState) {
        super.bind(state)

        // The hint animation stays off until the colours below are applied, so a rebound cell
        // shows its hint in place without animating.
        inputView.isHintAnimationEnabled = false

        inputView.hint = state.field.label

        val textValue = (state.value as? FieldValue.StringValue)?.value
        // setText fires the TextWatcher, so binding also writes the text back into a stored value
        // and calls delegate.textFieldValueChanged.
        inputView.editText?.setText(textValue, TextView.BufferType.NORMAL)

        // Recomputed from the bound text and applied directly, so the look matches the new state
        // even when the watcher saw no change in filled-ness.
        isFilled = !(textValue.isNullOrBlank())
        inputView.isSelected = isFilled
        inputView.editText?.isSelected = isFilled
        inputView.setBoxStrokeColor(if (isFilled) accentColor else defaultColor)
        inputView.setDefaultHintTextColor(if (isFilled) accentColorStates else defaultColorStates)
        inputView.setHintTextColor(if (isFilled) accentColorStates else defaultColorStates)

        inputView.isHintAnimationEnabled = true

        val fieldUnits = state.field.units
        unitLayout.visibility = if (!fieldUnits.isNullOrEmpty()) View.VISIBLE else View.GONE

        // Picks the unit matching the stored unitId, or else the first unit. With units [kg, lb]
        // and a stored unitId of lb, lb is chosen; a null or unknown id gives kg. The choice is
        // written back into an existing value, so a value without a unit gets the first one.
        if (unitLayout.visibility == View.VISIBLE) {
            val selectedUnitId = state.value?.unitId
            chosenUnit = fieldUnits!!.firstOrNull { it.id == selectedUnitId } ?: fieldUnits.first()
            unitLabel.text = chosenUnit?.name
            state.value?.unitId = chosenUnit?.id
        } else {
            // Clears the unit so that values created later carry a null unitId.
            chosenUnit = null
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        popup?.let {
            if (it.isShowing) { it.dismiss() }
            popup = null
        }
    }

    private fun showUnitSelectionPopup() {
        // Read once when the popup opens. Only the unit matching the stored value's unitId is
        // marked, so nothing is marked while the value is null, even though the label shows a
        // unit.
        val selectedUnit = this.formFieldState?.value?.unitId

        val window = PopupList.withItems(itemView.context, this.formFieldState?.field?.units ?: emptyList())
            .matchAnchorWidth(true)
            .defaultItemListAdapter(object : PopupList.IItemResolver<FieldValueUnit> {
                override fun getItemText(item: FieldValueUnit): CharSequence {
                    return item.name
                }

                override fun getItemIcon(item: FieldValueUnit): Int {
                    return if (selectedUnit == null || item.id != selectedUnit) 0 else R.drawable.ic_selected
                }

                override fun isSelected(item: FieldValueUnit): Boolean {
                    return if (selectedUnit == null) false else item.id == selectedUnit
                }
            })
            .listener(object : PopupList.IItemClickListener<FieldValueUnit> {
                override fun onClick(item: FieldValueUnit) {
                    selectUnit(item)
                }
            }).show(itemView)
        popup = window

        // Hands the window to the delegate, for example so it can be tracked or dismissed
        // elsewhere.
        delegate.handlePopupShown(window)
    }

    private fun selectUnit(unit: FieldValueUnit) {

        // Set before the state check, so a StringValue created later by typing takes this unit.
        // When the value is null, the unit is kept only here until text arrives.
        chosenUnit = unit
        val state = this.formFieldState ?: return
        state.value?.unitId = unit.id
        unitLabel.text = unit.name
        delegate.textFieldValueChanged(
            field = state.field,
            value = state.value as? FieldValue.StringValue
        )
    }
}
