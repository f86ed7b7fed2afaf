/*
 * Footer row with previous and next section buttons that pass their clicks to the delegate.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R

class ButtonsFooterCell(view: View, private val delegate: IButtonsFooterCellDelegate): RecyclerView.ViewHolder(view) {

    companion object {
        val LAYOUT = R.layout.cell_buttons_footer
    }

    private val prevButton = itemView.findViewById<FrameLayout>(R.id.previousButton)
    private val nextButton = itemView.findViewById<FrameLayout>(R.id.nextButton)

    fun bind(sectionIndex: Int, totalSections: Int) {
        // Previous is hidden only for the first section (index 0), and next stays visible after
        // every bind.
        prevButton.visibility = if (sectionIndex > 0) View.VISIBLE else View.GONE
        nextButton.visibility = View.VISIBLE

        // The listeners carry no section index, so the delegate learns only which button was
        // clicked.
        prevButton.setOnClickListener { delegate.onPreviousSectionClicked() }
        nextButton.setOnClickListener { delegate.onNextSectionClicked() }
    }
}
