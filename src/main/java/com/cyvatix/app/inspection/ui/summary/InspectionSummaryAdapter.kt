/*
 * Binds section summaries to RecyclerView rows, showing each section's completed-over-total count
 * and one clickable label per error field. All clicks go back through the single onClick callback.
 * A row click passes the section with a null field, and an error label passes the section together
 * with that field.
 */
package com.cyvatix.app.inspection.ui.summary

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FormField

typealias SectionAdapterClickListener = (InspectionSectionSummary, FormField?) -> Unit

class InspectionSummaryAdapter(context: Context, private val onClick: SectionAdapterClickListener)
    : RecyclerView.Adapter<InspectionSummaryViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Assigning a new list does not notify the adapter, so callers must trigger the refresh
     * themselves.
     */
    var items: List<InspectionSectionSummary> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspectionSummaryViewHolder {
        return InspectionSummaryViewHolder(
            inflater.inflate(
                InspectionSummaryViewHolder.LAYOUT,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: InspectionSummaryViewHolder, position: Int) {
        val sectionSummary = items[position]

        holder.itemView.setOnClickListener { onClick(sectionSummary, null) }
        holder.sectionLabel.text = sectionSummary.title
        // The total counts both lists, e.g. 3 completed and 2 errors shows "3 / 5".
        holder.sectionSummaryLabel.text =
            "${sectionSummary.completedFields.size} / ${sectionSummary.completedFields.size + sectionSummary.errorFields.size}"
        // Selected only when the section has no error fields.
        holder.sectionSummaryLabel.isSelected = sectionSummary.errorFields.isEmpty()
        // A recycled holder still holds labels from its previous bind, so they are cleared before
        // refilling.
        holder.errorContainer.removeAllViews()
        holder.errorContainer.visibility = if (sectionSummary.errorFields.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Each label is inflated unattached and then added by hand, so its click can carry this
        // specific field.
        sectionSummary.errorFields.forEach { field ->
            (inflater.inflate(
                R.layout.cell_inspection_summary_error_field,
                holder.errorContainer,
                false
            ) as TextView).apply {
                text = field.label
                holder.errorContainer.addView(this)
                setOnClickListener { onClick(sectionSummary, field) }
            }
        }
    }
}
