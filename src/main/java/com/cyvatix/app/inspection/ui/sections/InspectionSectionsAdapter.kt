/*
 * Feeds the sections list to a RecyclerView, inflating a cell_inspection_section row for each
 * holder and binding it with the shared click listener.
 */
package com.cyvatix.app.inspection.ui.sections

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.InspectionSection

class InspectionSectionsAdapter(context: Context, private val clickListener: (position: Int, item: InspectionSection) -> Unit) : RecyclerView.Adapter<InspectionSectionViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The setter does not notify the adapter, so a new list appears only after the adapter is told
     * its data changed.
     */
    var sections: List<InspectionSection> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspectionSectionViewHolder {
        // Passing false for attachToRoot uses the parent only for layout params, because
        // RecyclerView adds the view itself.
        val itemView = inflater.inflate(R.layout.cell_inspection_section, parent, false)
        return InspectionSectionViewHolder(
            itemView
        )
    }

    override fun onBindViewHolder(holder: InspectionSectionViewHolder, position: Int) {
        holder.bind(position, sections[position], clickListener)
    }

    override fun getItemCount() = sections.size

}
