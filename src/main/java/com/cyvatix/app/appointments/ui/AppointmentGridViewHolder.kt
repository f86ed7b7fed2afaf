/*
 * Holds one data cell of the grid: a single label that the adapter fills with a column value.
 */
package com.cyvatix.app.appointments.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R

class AppointmentGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView = itemView.findViewById(R.id.text)
}
