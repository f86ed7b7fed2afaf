/*
 * Holds the four navigation arguments of the inspection-complete screen and converts them to and
 * from a Bundle. toBundle and fromBundle use the same snake_case keys, so a bundle written by one
 * reads back into an equal instance. fromBundle treats every argument as required and throws
 * IllegalArgumentException at the first one that is missing.
 */
package com.cyvatix.app.inspection.ui.summary

import android.os.Bundle
import androidx.navigation.NavArgs

data class InspectionCompleteFragmentArgs(
  val appointmentId: Long,
  val inspectionType: String,
  val sectionIndex: Int,
  val totalSections: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("appointment_id", this.appointmentId)
    result.putString("inspection_type", this.inspectionType)
    result.putInt("section_index", this.sectionIndex)
    result.putInt("total_sections", this.totalSections)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): InspectionCompleteFragmentArgs {
      bundle.classLoader = InspectionCompleteFragmentArgs::class.java.classLoader
      val __appointmentId : Long
      // The key is checked first because getLong returns 0 for an absent key, which could not be
      // told apart from a real id of 0.
      if (bundle.containsKey("appointment_id")) {
        __appointmentId = bundle.getLong("appointment_id")
      } else {
        throw IllegalArgumentException("Required argument \"appointment_id\" is missing and does not have an android:defaultValue")
      }
      val __inspectionType : String?
      if (bundle.containsKey("inspection_type")) {
        __inspectionType = bundle.getString("inspection_type")
        // A present key can still hold null if it was stored with putString(key, null), so
        // presence alone does not satisfy the non-null property.
        if (__inspectionType == null) {
          throw IllegalArgumentException("Argument \"inspection_type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"inspection_type\" is missing and does not have an android:defaultValue")
      }
      val __sectionIndex : Int
      if (bundle.containsKey("section_index")) {
        // The same presence check is needed here because getInt alone would yield 0, which is also
        // a valid first section index.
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
      // Arguments are checked in declaration order, so a bundle missing several keys reports only
      // appointment_id, or whichever required key comes first.
      return InspectionCompleteFragmentArgs(__appointmentId, __inspectionType, __sectionIndex,
          __totalSections)
    }
  }
}
