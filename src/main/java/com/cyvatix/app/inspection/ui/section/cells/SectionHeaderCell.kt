/*
 * Shows an inspection section's title with its 1-based position and forwards every label tap to
 * the delegate.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.InspectionSection

class SectionHeaderCell(view: View, private val delegate: ISectionHeaderCellDelegate) : RecyclerView.ViewHolder(view) {

  private val label: TextView = view.findViewById(R.id.sectionLabel)

  fun bind(section: InspectionSection?, sectionIndex: Int, totalSections: Int) {
    if (section != null) {
      // The index is zero-based, so index 0 of 4 sections displays "Title (1/4)". A null section
      // clears the text.
      val sectionNumber = sectionIndex + 1
      label.text = "${section.title} ($sectionNumber/$totalSections)"
    } else {
      label.text = null
    }
    // The listener is set even when the section is null.
    label.setOnClickListener { delegate.onChooseSectionClicked() }
  }

  companion object {
    val LAYOUT = R.layout.cell_section_header
  }
}
