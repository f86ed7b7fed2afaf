/*
 * Models the kinds of fields an inspection form can hold as a closed set of subclasses, so a
 * `when` over a FormField can be exhaustive without an else branch. Each subclass takes the shared
 * id, key, label, visibility expression, units and mime types and hands them to the base
 * constructor, adding its own FieldType tag. Only the two select kinds carry extra data, a list of
 * selectable values. FixedPhotoGrid instead bundles a list of Photo fields and fills the base
 * properties with fixed placeholders rather than values of its own.
 */
package com.cyvatix.app.common.domain.form

import androidx.annotation.Keep
import com.cyvatix.app.common.domain.expressions.IBoolExpression

/**
 * A sealed class representing form fields
 */
@Keep
sealed class FormField(
  val id: Int,
  val key: String,
  val label: String,
  val isVisible: IBoolExpression?,
  val type: FieldType,
  /**
   * A list of valid units
   */
  val units: List<FieldValueUnit>?,
  /**
   * A list of valid mime types
   */
  val mimeTypes: List<String>?,
) {

  /**
   * Unlike the other subclasses, the type tag here is a defaulted parameter, so a caller may pass
   * a different FieldType while still getting a SingleSelect instance.
   */
  class SingleSelect(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    val values: List<SelectValue>,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
    type: FieldType = FieldType.SingleSelect,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = type,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * Values are exposed as a public property, and each value carries its own nullable isActive
   * expression next to this field's isVisible.
   */
  class MultiSelect(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    val values: List<SelectValue>,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.MultiSelect,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * Every other subclass passes its own fixed FieldType up, so callers never set type themselves.
   */
  class Switch(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.Switch,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * The type is always FieldType.TextInput.
   */
  class TextInput(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.TextInput,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * The type is always FieldType.IntegerInput.
   */
  class IntegerInput(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.IntegerInput,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * The type is always FieldType.PhotoList.
   */
  class PhotoList(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.PhotoList,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * Inside FormField, the name Photo resolves to this nested class rather than the Photo data
   * class in the same package, so FixedPhotoGrid.photoFields holds these field definitions.
   */
  class Photo(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.Photo,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * The base class stores mimeTypes as the list of valid mime types, and it may be null.
   */
  class File(
    id: Int,
    key: String,
    label: String,
    isVisible: IBoolExpression?,
    units: List<FieldValueUnit>?,
    mimeTypes: List<String>?,
  ) : FormField(
    id = id,
    key = key,
    label = label,
    isVisible = isVisible,
    type = FieldType.File,
    units = units,
    mimeTypes = mimeTypes
  )

  /**
   * A fixed grid of photo fields
   */
  class FixedPhotoGrid(
    val photoFields: List<Photo>,
  ) : FormField(
    id = 0,
    key = "",
    label = "",
    isVisible = null,
    type = FieldType.Photo,
    units = null,
    mimeTypes = null
  )
}
