/*
 * Carries the navigation arguments for one inspection section screen and converts them to and from
 * a Bundle under fixed snake_case keys. toBundle writes all six keys, including highlight_field
 * when it is null. fromBundle reads them back, throwing IllegalArgumentException when any of the
 * five required keys is absent or a required string is null, and falls back to null when the
 * highlight_field key is missing.
 */
package com.cyvatix.app.inspection.ui.section

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

public data class InspectionSectionFragmentArgs(
  public val appointmentId: Long,
  public val inspectionType: String,
  public val sectionId: String,
  public val sectionIndex: Int,
  public val totalSections: Int,
  public val highlightField: String? = null,
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("appointment_id", this.appointmentId)
    result.putString("inspection_type", this.inspectionType)
    result.putString("section_id", this.sectionId)
    result.putInt("section_index", this.sectionIndex)
    result.putInt("total_sections", this.totalSections)
    result.putString("highlight_field", this.highlightField)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): InspectionSectionFragmentArgs {
      // Set the class loader before any read so the Bundle unparcels its contents with this
      // class's loader.
      bundle.classLoader = InspectionSectionFragmentArgs::class.java.classLoader
      val __appointmentId : Long
      // The primitive arguments check containsKey first because getLong and getInt return 0 for a
      // missing key, which would otherwise hide an absent argument.
      if (bundle.containsKey("appointment_id")) {
        __appointmentId = bundle.getLong("appointment_id")
      } else {
        throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
      }
      val __inspectionType : String?
      if (bundle.containsKey("inspection_type")) {
        __inspectionType = bundle.getString("inspection_type")
        if (__inspectionType == null) {
          throw IllegalArgumentException("Argument \"inspection_type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"inspection_type\" is missing and does not have an android:defaultValue")
      }
      val __sectionId : String?
      if (bundle.containsKey("section_id")) {
        __sectionId = bundle.getString("section_id")
        if (__sectionId == null) {
          throw IllegalArgumentException("Argument \"section_id\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"section_id\" is missing and does not have an android:defaultValue")
      }
      val __sectionIndex : Int
      if (bundle.containsKey("section_index")) {
        __sectionIndex = bundle.getInt("section_index")
      } else {
        throw IllegalArgumentException("Required argument \"section_index\" is missing and does not have an android:defaultValue")
      }
      val __totalSections : Int
      if (bundle.containsKey("total_sections")) {
        __totalSections = bundle.getInt("total_sections")
      } else {
        throw IllegalArgumentException("Required argument \"total_sections\" is missing and does not have an android:defaultValue")
      }
      val __highlightField : String?
      if (bundle.containsKey("highlight_field")) {
        // Unlike the required strings, a present key holding null is accepted here.
        __highlightField = bundle.getString("highlight_field")
      } else {
        __highlightField = null
      }
      return InspectionSectionFragmentArgs(__appointmentId, __inspectionType, __sectionId,
          __sectionIndex, __totalSections, __highlightField)
    }
  }
}
