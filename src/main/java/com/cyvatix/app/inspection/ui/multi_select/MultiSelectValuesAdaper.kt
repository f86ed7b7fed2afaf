/*
 * Shows the selectable values as rows and reports a tapped value through onClick.
 */
package com.cyvatix.app.inspection.ui.multi_select

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.common.domain.form.SelectValue

class MultiSelectValuesAdaper(context: Context, private val onClick: (SelectValue) -> Unit) :
    RecyclerView.Adapter<MultiSelectValueCell>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Assigning values or selected does not redraw any rows. The caller must notify the adapter
     * after changing either one.
     */
    var values: List<SelectValue> = emptyList()

    var selected: Set<Int> = emptySet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectValueCell =
        MultiSelectValueCell(inflater.inflate(MultiSelectValueCell.LAYOUT, parent, false))

    override fun onBindViewHolder(holder: MultiSelectValueCell, position: Int) {
        val value = values[position]
        holder.label.run {
            // A row counts as selected when its value id is in the selected set. The label's
            // selected state drives its look.
            isSelected = selected.contains(value.id)
            text = value.title
            // The listener is set again on every bind, so a recycled row reports the value it
            // currently shows.
            setOnClickListener { onClick(value) }
        }
    }

    override fun getItemCount(): Int = values.size
}
