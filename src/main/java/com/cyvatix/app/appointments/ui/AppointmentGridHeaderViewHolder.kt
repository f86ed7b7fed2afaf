/*
 * Holds a sort-header cell of the appointments grid; LAYOUT names the layout the adapter inflates
 * for it.
 */
package com.cyvatix.app.appointments.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R

class AppointmentGridHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView = itemView.findViewById(R.id.text)

    companion object {
        val LAYOUT = R.layout.cell_inspections_header
    }
}
