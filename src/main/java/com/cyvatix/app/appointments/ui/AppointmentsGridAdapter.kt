/*
 * Shows appointments as a grid of eight columns, flattened into one RecyclerView list in
 * column-major order. Each grid column takes appointments.size + 1 consecutive positions, with its
 * header cell first. getItemViewType and onBindViewHolder split a position into column x and row y
 * the same way, so the holder created for a view type is the one the bind casts to. Column 0 is a
 * colored status strip, while columns 1 to 7 show AppointmentColumn values; taps go back through
 * the two listeners passed in.
 */
package com.cyvatix.app.appointments.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus

class AppointmentsGridAdapter(
    private val context: Context,
    private val clickListener: (Appointment) -> Unit,
    private val sortClickListener: (AppointmentColumn) -> Unit,
    var sortColumn: Pair<AppointmentColumn, Boolean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The item count and every position split depend on this size, so the whole adapter must be
     * refreshed after the list is replaced.
     */
    var appointments: List<Appointment> = listOf()
    private val inflater = LayoutInflater.from(context)

    override fun getItemViewType(position: Int): Int {
        // Example with 3 appointments: position 9 gives y = 9 % 4 = 1 and x = 8 / 4 = 2, which is
        // the first appointment's CarMake cell.
        val y = position % (appointments.size + 1)
        val x = (position - y) / (appointments.size + 1)
        return when {
            // The column test comes first, so the top-left corner also gets the status holder
            // type. Rows alternate starting from y = 1, which makes the first appointment row
            // dark.
            x == 0 -> TypeStatusHeader
            y == 0 -> TypeHeader
            y % 2 == 0 -> TypeLightRow
            else -> TypeDarkRow
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The background is set once when the holder is created; light and dark rows are
            // separate view types, so a recycled holder keeps its shading.
            TypeDarkRow -> AppointmentGridViewHolder(
                inflater.inflate(R.layout.cell_inspections, parent, false)
            ).also {
                it.itemView.setBackgroundResource(R.color.panel)
            }

            TypeHeader -> AppointmentGridHeaderViewHolder(
                inflater.inflate(AppointmentGridHeaderViewHolder.LAYOUT, parent, false)
            )

            TypeStatusHeader -> AppointmentGridStatusViewHolder(
                inflater.inflate(R.layout.cell_inspections_status_header, parent, false)
            ).also {
                it.itemView.setBackgroundColor(Color.TRANSPARENT)
            }

            else -> AppointmentGridViewHolder(
                inflater.inflate(R.layout.cell_inspections, parent, false)
            ).also {
                it.itemView.setBackgroundResource(R.color.background)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val y = position % (appointments.size + 1)
        val x = (position - y) / (appointments.size + 1)
        // The corner cell has no content and is only made transparent.
        if (y == 0) {
            if (x == 0) {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
            } else {
                onBindHeaderViewHolder(holder as AppointmentGridHeaderViewHolder, x)
            }
            return
        }
        // y counts the header row, so the appointment index is y - 1.
        val inspection = appointments[y - 1]

        if (x == 0) {
            bindStatus(holder as AppointmentGridStatusViewHolder, inspection, y)
        } else {
            bindInspection(holder as AppointmentGridViewHolder, inspection, x)
        }
    }

    private fun bindStatus(
        holder: AppointmentGridStatusViewHolder,
        inspection: Appointment,
        row: Int
    ) {
        val color = when (inspection.status) {
            InspectionStatus.NEW ->
                if (row % 2 == 0)
                    // The mask clears the top two bits of the alpha byte. An opaque color drops to
                    // alpha 0x3F on even rows and 0x7F on odd rows, which keeps the row striping
                    // under new items.
                    ContextCompat.getColor(context, R.color.panel_darker) and 0x3FFFFFFF
                else
                    ContextCompat.getColor(context, R.color.panel_darker) and 0x7FFFFFFF

            InspectionStatus.ASSIGNED ->
                ContextCompat.getColor(context, R.color.accent)

            InspectionStatus.DELETED ->
                ContextCompat.getColor(context, R.color.red)

            InspectionStatus.UPLOADING_PHOTOS,
            InspectionStatus.UPLOADING_FORM,
            InspectionStatus.SENDING_COMPLETION,
            InspectionStatus.CLEARING_CACHE ->
                ContextCompat.getColor(context, R.color.orange)
        }
        holder.itemView.setBackgroundColor(color)
    }

    private fun bindInspection(
        holder: AppointmentGridViewHolder,
        appointment: Appointment,
        col: Int
    ) {
        // col is 1 to 7 here, so the Status entry at index 0 never shows as text.
        val column = AppointmentColumn.values()[col]

        holder.label.text = column.getValue(appointment)

        holder.itemView.setDebouncedOnClickListener {
            clickListener(appointment)
        }
    }

    private fun onBindHeaderViewHolder(
        holder: AppointmentGridHeaderViewHolder,
        col: Int
    ) {
        val column = AppointmentColumn.values()[col]
        // Only the column equal to sortColumn.first shows a direction icon; all other columns show
        // the neutral sort icon.
        val icon = if (sortColumn.first == column) {
            if (sortColumn.second) {
                R.drawable.ic_sort_asc
            } else {
                R.drawable.ic_sort_desc
            }
        } else {
            R.drawable.ic_sort
        }
        holder.label.text = context.getString(column.titleRes)
        holder.label.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        holder.itemView.setOnClickListener {
            sortClickListener(column)
        }
    }

    override fun getItemCount() = (appointments.size + 1) * ColumnCount

    companion object {
        const val TypeLightRow = 0
        const val TypeDarkRow = 1
        const val TypeHeader = 2
        const val TypeStatusHeader = 3
        /**
         * This must equal the number of AppointmentColumn constants, because x reaches ColumnCount
         * - 1 and is used to index values().
         */
        const val ColumnCount = 8
    }
}
