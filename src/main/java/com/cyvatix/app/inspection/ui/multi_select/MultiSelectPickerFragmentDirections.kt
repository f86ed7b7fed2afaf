/*
 * Builds the navigation targets reachable from the multi-select picker. The section move is a
 * private data class whose action id and argument Bundle are read when it is navigated. Restart
 * and relogin are handed straight to the app-wide MobileNavigationDirections.
 */
package com.cyvatix.app.inspection.ui.multi_select

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

class MultiSelectPickerFragmentDirections private constructor() {
    companion object {
        /**
         * highlightField defaults to null, so callers that do not highlight a field can omit it.
         */
        fun multiSelectToSection(
            appointmentId: Long,
            inspectionType: String,
            sectionId: String,
            sectionIndex: Int,
            totalSections: Int,
            highlightField: String? = null
        ): NavDirections = MultiSelectToSection(
            appointmentId,
            inspectionType,
            sectionId,
            sectionIndex,
            totalSections,
            highlightField
        )

        fun restart(): NavDirections = MobileNavigationDirections.restart()

        fun relogin(isRelogin: Boolean = false): NavDirections = MobileNavigationDirections.relogin(
            isRelogin
        )
    }

    private data class MultiSelectToSection(
        val appointmentId: Long,
        val inspectionType: String,
        val sectionId: String,
        val sectionIndex: Int,
        val totalSections: Int,
        val highlightField: String?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.multi_select_to_section

        /**
         * The Bundle keys must match the argument names the destination reads. highlight_field is
         * written even when it is null, so the key is always present.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putLong("appointment_id", this.appointmentId)
                result.putString("inspection_type", this.inspectionType)
                result.putString("section_id", this.sectionId)
                result.putInt("section_index", this.sectionIndex)
                result.putInt("total_sections", this.totalSections)
                result.putString("highlight_field", this.highlightField)
                return result
            }
    }
}
