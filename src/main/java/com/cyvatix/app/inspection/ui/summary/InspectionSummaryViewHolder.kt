/*
 * Looks up the section title, count label and error-field flow container once per row view, so the
 * adapter can bind them without searching again. LAYOUT names the row layout these ids are
 * expected in.
 */
package com.cyvatix.app.inspection.ui.summary

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvatix.app.R
import com.cyvatix.app.common.ui.layout.FlowLayout

class InspectionSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val sectionLabel: TextView = view.findViewById(R.id.sectionLabel)
    val sectionSummaryLabel: TextView = view.findViewById(R.id.sectionSummaryLabel)
    val errorContainer: FlowLayout = view.findViewById(R.id.errorFieldsContainer)

    companion object {
        val LAYOUT = R.layout.cell_inspection_summary
    }
}
