/*
 * Builds the NavDirections that lead away from the inspection-complete screen. Each private data
 * class pairs an action id with a Bundle built from its fields. Because the outer constructor is
 * private, callers obtain instances only through the companion factories. As data classes, two
 * directions with the same arguments compare equal. restart and relogin have no local class and
 * delegate to MobileNavigationDirections.
 */
package com.cyvatix.app.inspection.ui.summary

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

class InspectionCompleteFragmentDirections private constructor() {
  private data class CompleteToInspection(
    val appointmentId: Long,
    val inspectionType: String,
    val selectedSectionId: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.complete_to_inspection

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("appointment_id", this.appointmentId)
      result.putString("inspection_type", this.inspectionType)
      // A null selectedSectionId is still written, so the key is present in the bundle and holds
      // null.
      result.putString("selected_section_id", this.selectedSectionId)
      return result
    }
  }

  private data class CompleteToAppointments(
    val isArchive: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.complete_to_appointments

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("is_archive", this.isArchive)
      return result
    }
  }

  private data class CompleteToSection(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val sectionIndex: Int,
    val totalSections: Int,
    val highlightField: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.complete_to_section

    override fun getArguments(): Bundle {
      val result = Bundle()
      // section_index and total_sections are written under the same keys that
      // InspectionCompleteFragmentArgs.fromBundle reads as required Ints.
      result.putLong("appointment_id", this.appointmentId)
      result.putString("inspection_type", this.inspectionType)
      result.putString("section_id", this.sectionId)
      result.putInt("section_index", this.sectionIndex)
      result.putInt("total_sections", this.totalSections)
      // highlightField defaults to null, and the key is written even then, so the destination sees
      // it as present but null.
      result.putString("highlight_field", this.highlightField)
      return result
    }
  }

  private data class CompleteToSend(
    val appointmentId: Long,
    val startUpload: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.complete_to_send

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("appointment_id", this.appointmentId)
      // start_upload is always written. The caller chooses whether the send screen starts
      // uploading, because this class has no default for it.
      result.putBoolean("start_upload", this.startUpload)
      return result
    }
  }

  companion object {
    fun completeToInspection(
      appointmentId: Long,
      inspectionType: String,
      selectedSectionId: String?
    ): NavDirections = CompleteToInspection(appointmentId, inspectionType, selectedSectionId)

    fun completeToAppointments(isArchive: Boolean = false): NavDirections =
        CompleteToAppointments(isArchive)

    fun completeToSection(
      appointmentId: Long,
      inspectionType: String,
      sectionId: String,
      sectionIndex: Int,
      totalSections: Int,
      highlightField: String? = null
    ): NavDirections = CompleteToSection(appointmentId, inspectionType, sectionId, sectionIndex,
        totalSections, highlightField)

    fun completeToSend(appointmentId: Long, startUpload: Boolean): NavDirections =
        CompleteToSend(appointmentId, startUpload)

    fun restart(): NavDirections = MobileNavigationDirections.restart()

    /**
     * isRelogin defaults to false and is passed through unchanged.
     */
    fun relogin(isRelogin: Boolean = false): NavDirections =
        MobileNavigationDirections.relogin(isRelogin)
  }
}
