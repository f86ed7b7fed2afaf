package com.cyvatix.app.inspection.ui.multi_select

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R

/**
 * Holds one row of the value list: the layout to inflate and the title label, which the adapter
 * fills and marks as selected.
 */
class MultiSelectValueCell(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        val LAYOUT = R.layout.cell_multi_select_value
    }

    val label: TextView = view.findViewById(R.id.titleLabel)
}
