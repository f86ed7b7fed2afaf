/*
 * Holds one inspection appointment with its car and contact details, plus car details keyed by
 * string. Status is the only var, so it alone can change after creation.
 */
package com.cyvatix.app.common.domain

import com.cyvatix.app.common.domain.form.FieldValue

import java.util.Date

data class Appointment(

    val appointmentId: Long,

    val carMake: String,

    val carModel: String,

    val vinNumber: String,

    val userPhone: String,

    val salesManagerName: String,

    val inspectionType: String,

    val dateCreated: Date,

    val carDetails: Map<String, FieldValue>,

    var status: InspectionStatus
)
