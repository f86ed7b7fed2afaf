/*
 * Shows a single-choice form field as a bordered box. Tapping the box opens a popup list of the
 * field's values, and the picked value is written back into the bound FormFieldState. bind caches
 * the values and draws the current choice. showValuesPopup builds the list from that cache, and a
 * click runs through selectValue, which updates the state, redraws via displayValue and notifies
 * the delegate. The open PopupWindow is kept in popup so onRecycled can dismiss it when the cell
 * is reused.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.common.ui.popup.PopupList
import com.cyvatix.app.inspection.ui.section.FormFieldState

class SingleSelectFormFieldCell(
    view: View,
    private val delegate: ISingleSelectFormFieldDelegate
) : BaseFormFieldCell(view) {

    companion object {
        val LAYOUT = R.layout.cell_form_single_select
    }

    private val valueView: TextView = view.findViewById(R.id.valueView)
    private val labelView: TextView = view.findViewById(R.id.labelView)
    private val fieldBorder: View = view.findViewById<FrameLayout>(R.id.fieldBorder)

    /**
     * Set while a popup opened by this cell may still be on screen; cleared on item click and on
     * recycle.
     */
    private var popup: PopupWindow? = null

    /**
     * Filled by bind and read by both the popup and displayValue; stays empty until a SingleSelect
     * field is bound.
     */
    private var possibleValues: List<SelectValue> = emptyList()

    init {
        fieldBorder.setOnClickListener {
            showValuesPopup()
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        popup?.run {
            if (isShowing) {
                dismiss()
            }
            popup = null
        }
    }

    private fun showValuesPopup() {
        // Hides any soft keyboard on this cell's window before the list is anchored to the field
        // border.
        val inputManager =
            itemView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputManager?.hideSoftInputFromWindow(itemView.windowToken, 0)
        // Read once when the popup opens, so an IntValue of 3 gives only the item with id 3 the
        // check icon and the selected flag; other items get icon 0.
        val selectedId = (formFieldState?.value as? FieldValue.IntValue)?.value?.toInt()
        val window = PopupList.withItems(itemView.context, possibleValues)
            .matchAnchorWidth(true)
            .defaultItemListAdapter(
                object : PopupList.IItemResolver<SelectValue> {
                    override fun getItemText(item: SelectValue): CharSequence {
                        return item.title
                    }

                    override fun getItemIcon(item: SelectValue): Int {
                        return if (selectedId != null && item.id == selectedId) {
                            R.drawable.ic_selected
                        } else {
                            0
                        }
                    }

                    override fun isSelected(item: SelectValue): Boolean {
                        return selectedId != null && item.id == selectedId
                    }
                }
            )
            .listener(object : PopupList.IItemClickListener<SelectValue> {
                override fun onClick(item: SelectValue) {
                    selectValue(item)
                    popup = null
                }
            })
            .show(fieldBorder)
        popup = window
        delegate.handlePopupShown(window)
    }

    override fun bind(state: FormFieldState) {
        super.bind(state)
        // A field of any other type keeps the values and texts from the previous binding.
        val field = state.field as? FormField.SingleSelect ?: return
        possibleValues = field.values
        labelView.text = field.label
        displayValue((state.value as? FieldValue.IntValue)?.value?.toInt())
    }

    private fun displayValue(valueId: Int?) {
        // Null, or an id with no matching entry, falls to the empty branch.
        val selectedValue = valueId?.let { id ->
            possibleValues.find { it.id == id }
        }
        if (selectedValue != null) {
            valueView.text = selectedValue.title
            valueView.isSelected = true
            labelView.visibility = View.VISIBLE
            fieldBorder.isSelected = true
        } else {
            // When empty, the field label sits inside the box as placeholder text and the separate
            // label is hidden.
            valueView.text = formFieldState?.field?.label
            valueView.isSelected = false
            labelView.visibility = View.GONE
            fieldBorder.isSelected = false
        }
    }

    private fun selectValue(value: SelectValue) {
        val state = formFieldState ?: return
        // An existing IntValue is changed in place; otherwise a new one is built from the field's
        // id and key, so choosing id 5 leaves the state holding 5L.
        if (state.value is FieldValue.IntValue) {
            (state.value as? FieldValue.IntValue)?.value = value.id.toLong()
        } else {
            state.value = FieldValue.IntValue(state.field.id, state.field.key, value.id.toLong())
        }
        displayValue(value.id)
        delegate.onSingleSelectValueChanged(state.field, value)
    }
}
