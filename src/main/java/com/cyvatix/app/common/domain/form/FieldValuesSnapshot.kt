/*
 * Pairs string-keyed field values with a photo list, and only the photo list can be reassigned.
 */
package com.cyvatix.app.common.domain.form

data class FieldValuesSnapshot(
    val values: Map<String, FieldValue>,
    var photos: List<Photo>,
)
