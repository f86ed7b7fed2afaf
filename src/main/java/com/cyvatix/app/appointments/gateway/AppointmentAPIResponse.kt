/*
 * Gson models for the single-appointment response, in which a root "results" object wraps an
 * "appointment" object. Each property is read from the JSON key named in its SerializedName. Only
 * carDetails has a nullable type. Gson fills fields by reflection, so the non-null Kotlin types
 * are not checked when the JSON is parsed.
 */
package com.cyvatix.app.appointments.gateway

import com.google.gson.annotations.SerializedName

data class AppointmentAPIResponse(
        @SerializedName("results") val results: AppointmentContainerResponse
) {
    data class AppointmentContainerResponse(@SerializedName("appointment") val appointment: AppointmentResponse)

    data class AppointmentResponse(
            @SerializedName("appointment_id") val appointmentId: Long,
            @SerializedName("car_make") val carMake: String,
            @SerializedName("car_model") val carModel: String,
            @SerializedName("date_created") val dateCreated: String,
            @SerializedName("inspection_type") val inspectionType: String,
            @SerializedName("sales_manager_name") val salesManagerName: String,
            @SerializedName("user_phone") val userPhone: String,
            @SerializedName("vin_number") val vinNumber: String,
            @SerializedName("car_details") val carDetails: Map<String, String>?,
            @SerializedName("assigned") val isAssigned: Boolean
    )
}
