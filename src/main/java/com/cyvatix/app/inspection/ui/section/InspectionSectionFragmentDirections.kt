/*
 * Builds the navigation actions that leave the inspection section screen. Each action is a
 * NavDirections value that pairs a destination action id with a Bundle of arguments. The companion
 * object's factory functions are the public way in: each builds one of the private data classes
 * and hands it back as NavDirections, and the navigation component then reads getActionId and
 * getArguments from it. Every class writes its fields into a fresh Bundle under fixed snake_case
 * keys, so those keys must match the argument names the target destination reads. The restart and
 * relogin actions come from MobileNavigationDirections rather than being built here.
 */
package com.cyvatix.app.inspection.ui.section

import android.os.Bundle
import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R

/**
 * The private constructor means the class is never instantiated; callers use only its companion
 * object.
 */
class InspectionSectionFragmentDirections private constructor() {
  /**
   * This action moves from one section to another. Being a data class, two instances with the same
   * field values compare equal and share a hash code.
   */
  private data class SectionToSection(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val sectionIndex: Int,
    val totalSections: Int,
    val highlightField: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.section_to_section

    /**
     * A new Bundle is built on every call, so separate navigations never share argument state.
     * highlightField is written even when null, so the key is present with a null value.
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

  /**
   * This action returns to the inspection screen. selectedSectionId is nullable and is stored
   * under its key even when null.
   */
  private data class SectionToInspection(
    val appointmentId: Long,
    val inspectionType: String,
    val selectedSectionId: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.section_to_inspection

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("selected_section_id", this.selectedSectionId)
        return result
      }
  }

  /**
   * This action carries the section position and count but no section id, unlike the
   * section-to-section action.
   */
  private data class SectionToComplete(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionIndex: Int,
    val totalSections: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.section_to_complete

    /**
     * Uses the same keys as the section-to-section action for the four values they share.
     */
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
   * This action carries the field's name and its numeric id alongside the full section position.
   * None of its values is nullable.
   */
  private data class SectionToMultiSelect(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val sectionIndex: Int,
    val totalSections: Int,
    val fieldName: String,
    val fieldId: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.section_to_multi_select

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("section_id", this.sectionId)
        result.putInt("section_index", this.sectionIndex)
        result.putInt("total_sections", this.totalSections)
        result.putString("field_name", this.fieldName)
        result.putInt("field_id", this.fieldId)
        return result
      }
  }

  /**
   * This action adds commentAllowed, stored as a Boolean. It is the only action here that passes a
   * flag.
   */
  private data class SectionToTakePhoto(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val fieldName: String,
    val fieldId: Int,
    val commentAllowed: Boolean,
    val title: String? = "null"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.section_to_take_photo

    /**
     * title is nullable, and putString stores whatever value it holds under the title key.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("section_id", this.sectionId)
        result.putString("field_name", this.fieldName)
        result.putInt("field_id", this.fieldId)
        result.putBoolean("comment_allowed", this.commentAllowed)
        result.putString("title", this.title)
        return result
      }
  }

  /**
   * This action passes the image as both a URI string and a file path string under separate keys,
   * together with the field it belongs to.
   */
  private data class SectionToAddPhotoComment(
    val appointmentId: Long,
    val inspectionType: String,
    val sectionId: String,
    val fieldName: String,
    val fieldId: Int,
    val imageUri: String,
    val imageFilePath: String,
    val title: String? = "null"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.section_to_add_photo_comment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("appointment_id", this.appointmentId)
        result.putString("inspection_type", this.inspectionType)
        result.putString("section_id", this.sectionId)
        result.putString("field_name", this.fieldName)
        result.putInt("field_id", this.fieldId)
        result.putString("image_uri", this.imageUri)
        result.putString("image_file_path", this.imageFilePath)
        result.putString("title", this.title)
        return result
      }
  }

  /**
   * Each factory returns the NavDirections interface, so callers never depend on the private
   * classes. Arguments are passed through in declaration order.
   */
  public companion object {
    /**
     * highlightField defaults to null, so callers can leave it out when no field is picked.
     */
    public fun sectionToSection(
      appointmentId: Long,
      inspectionType: String,
      sectionId: String,
      sectionIndex: Int,
      totalSections: Int,
      highlightField: String? = null
    ): NavDirections = SectionToSection(appointmentId, inspectionType, sectionId, sectionIndex,
        totalSections, highlightField)

    public fun sectionToInspection(
      appointmentId: Long,
      inspectionType: String,
      selectedSectionId: String?
    ): NavDirections = SectionToInspection(appointmentId, inspectionType, selectedSectionId)

    public fun sectionToComplete(
      appointmentId: Long,
      inspectionType: String,
      sectionIndex: Int,
      totalSections: Int
    ): NavDirections = SectionToComplete(appointmentId, inspectionType, sectionIndex, totalSections)

    public fun sectionToMultiSelect(
      appointmentId: Long,
      inspectionType: String,
      sectionId: String,
      sectionIndex: Int,
      totalSections: Int,
      fieldName: String,
      fieldId: Int
    ): NavDirections = SectionToMultiSelect(appointmentId, inspectionType, sectionId, sectionIndex,
        totalSections, fieldName, fieldId)

    /**
     * title takes the same default as the class property it fills.
     */
    public fun sectionToTakePhoto(
      appointmentId: Long,
      inspectionType: String,
      sectionId: String,
      fieldName: String,
      fieldId: Int,
      commentAllowed: Boolean,
      title: String? = "null"
    ): NavDirections = SectionToTakePhoto(appointmentId, inspectionType, sectionId, fieldName,
        fieldId, commentAllowed, title)

    public fun sectionToAddPhotoComment(
      appointmentId: Long,
      inspectionType: String,
      sectionId: String,
      fieldName: String,
      fieldId: Int,
      imageUri: String,
      imageFilePath: String,
      title: String? = "null"
    ): NavDirections = SectionToAddPhotoComment(appointmentId, inspectionType, sectionId, fieldName,
        fieldId, imageUri, imageFilePath, title)

    /**
     * restart and relogin forward to MobileNavigationDirections, so those actions can also be
     * reached through this class.
     */
    public fun restart(): NavDirections = MobileNavigationDirections.restart()

    /**
     * isRelogin defaults to false when a caller omits it.
     */
    public fun relogin(isRelogin: Boolean = false): NavDirections =
        MobileNavigationDirections.relogin(isRelogin)
  }
}
