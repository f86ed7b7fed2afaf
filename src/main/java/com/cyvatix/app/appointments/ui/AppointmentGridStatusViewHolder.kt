/*
 * Holds first-column cells, which the adapter colors but never fills with text.
 */
package com.cyvatix.app.appointments.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class AppointmentGridStatusViewHolder(view: View) : RecyclerView.ViewHolder(view)
