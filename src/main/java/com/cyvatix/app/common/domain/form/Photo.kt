package com.cyvatix.app.common.domain.form

/**
 * Metadata for a photo, such as the section id, the field id and its
 * stable name.
 */
data class Photo(
  val dbId: Int? = null,
  val path: String,
  val url: String? = null,
  var comment: String? = null,
  val sectionId: String,
  val fieldId: Int,
  val fieldName: String,
  var isUploaded: Boolean = false,
)
