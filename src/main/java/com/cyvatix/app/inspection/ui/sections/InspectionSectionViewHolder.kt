/*
 * Renders one row of the inspection section list from an InspectionSection and forwards taps to a
 * listener supplied by the caller. The child views are looked up once in the constructor and
 * reused on every bind. A recycled row keeps values from its previous item, so bind sets each
 * property it touches for both the selected and the unselected case.
 */
package com.cyvatix.app.inspection.ui.sections

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.InspectionSection

class InspectionSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val stepNumberLabel: TextView =
        view.findViewById(R.id.stepNumberLabel)
    private val stepTitleLabel: TextView =
        view.findViewById(R.id.stepTitleLabel)
    private val completedMark: ImageView =
        view.findViewById(R.id.completedMark)
    private val selectedView =
        view.findViewById<View>(R.id.selectedView)

    fun bind(position: Int, inspectionSection: InspectionSection, clickListener: (Int, InspectionSection) -> Unit) {
        itemView.isSelected = inspectionSection.isSelected
        selectedView.visibility = if (inspectionSection.isSelected) View.VISIBLE else View.GONE

        // The index is zero-based, so a section with index 0 is shown as step "1".
        stepNumberLabel.text = (inspectionSection.index + 1).toString()
        stepNumberLabel.isSelected = inspectionSection.isSelected
        stepNumberLabel.setTypeface(null, if (inspectionSection.isSelected) Typeface.BOLD else Typeface.NORMAL)

        // A row flagged isCompleteAndSend shows the fixed send_inspection string instead of its
        // own title.
        if (inspectionSection.isCompleteAndSend) {
            stepTitleLabel.setText(R.string.send_inspection)
        } else {
            stepTitleLabel.text = inspectionSection.title
        }
        stepTitleLabel.isSelected = inspectionSection.isSelected
        stepTitleLabel.setTypeface(null, if (inspectionSection.isSelected) Typeface.BOLD else Typeface.NORMAL)

        completedMark.visibility = if (inspectionSection.completed) View.VISIBLE else View.GONE

        // The listener captures the position and item at bind time, so a click reports the values
        // from the most recent bind of this row.
        itemView.setOnClickListener {
            clickListener(position, inspectionSection)
        }
    }

}
