/*
 * Carries one inspection section's id, title, position, and its fields split into errored and
 * completed.
 */
package com.cyvatix.app.inspection.ui.summary

import com.cyvatix.app.common.domain.form.FormField

data class InspectionSectionSummary(
    val id: String,
    val title: String,
    val index: Int,
    val errorFields: List<FormField>,
    val completedFields: List<FormField>
)
