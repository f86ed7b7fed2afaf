/*
 * Builds the NavDirections used to leave the inspection screen. Each companion factory wraps its
 * arguments in a private data class whose getActionId names the navigation action and whose
 * getArguments packs the fields into a Bundle under fixed keys. Callers only see the NavDirections
 * interface, so these classes cannot be built directly. restart and relogin reuse the app-wide
 * directions from MobileNavigationDirections instead of defining actions here. Because the classes
 * are data classes, two directions with equal arguments compare equal.
 */
package com.cyvatix.app.inspection.ui.sections

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

/**
 * The private constructor means the class is only used through its companion factories.
 */
class InspectionFragmentDirections private constructor() {
    /**
     * Carries the target section's id along with its position, given as sectionIndex and
     * totalSections.
     */
    private data class InspectionToSection(
        val appointmentId: Long,
        val inspectionType: String,
        val sectionId: String,
        val sectionIndex: Int,
        val totalSections: Int,
        val highlightField: String? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.inspection_to_section

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("appointment_id", this.appointmentId)
            result.putString("inspection_type", this.inspectionType)
            result.putString("section_id", this.sectionId)
            result.putInt("section_index", this.sectionIndex)
            result.putInt("total_sections", this.totalSections)
            // The key is written even when highlightField is null, so the receiving side sees the
            // key present with a null value.
            result.putString("highlight_field", this.highlightField)
            return result
        }
    }

    /**
     * Unlike the section action, this carries no section id or highlight field, only the
     * appointment, type and position data.
     */
    private data class InspectionToComplete(
        val appointmentId: Long,
        val inspectionType: String,
        val sectionIndex: Int,
        val totalSections: Int
    ) : NavDirections {
        override fun getActionId(): Int = R.id.inspection_to_complete

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("appointment_id", this.appointmentId)
            result.putString("inspection_type", this.inspectionType)
            result.putInt("section_index", this.sectionIndex)
            result.putInt("total_sections", this.totalSections)
            return result
        }
    }

    /**
     * Needs only the appointment id and whether the upload should begin on arrival.
     */
    private data class InspectionToSend(
        val appointmentId: Long,
        val startUpload: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.inspection_to_send

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putLong("appointment_id", this.appointmentId)
            result.putBoolean("start_upload", this.startUpload)
            return result
        }
    }

    companion object {
        fun inspectionToSection(
            appointmentId: Long,
            inspectionType: String,
            sectionId: String,
            sectionIndex: Int,
            totalSections: Int,
            highlightField: String? = null
        ): NavDirections = InspectionToSection(appointmentId, inspectionType, sectionId,
                sectionIndex, totalSections, highlightField)

        fun inspectionToComplete(
            appointmentId: Long,
            inspectionType: String,
            sectionIndex: Int,
            totalSections: Int
        ): NavDirections = InspectionToComplete(appointmentId, inspectionType, sectionIndex,
                totalSections)

        fun inspectionToSend(appointmentId: Long, startUpload: Boolean): NavDirections =
                InspectionToSend(appointmentId, startUpload)

        fun restart(): NavDirections = MobileNavigationDirections.restart()

        /**
         * isRelogin defaults to false and is passed through unchanged.
         */
        fun relogin(isRelogin: Boolean = false): NavDirections =
                MobileNavigationDirections.relogin(isRelogin)
    }
}
