/*
 * Gson-mapped shape of the appointments list reply: a status and error pair plus a nested results
 * object holding the appointment items, which the REST gateway checks before handing the items to
 * the converter.
 */
package com.cyvatix.app.appointments.gateway

import com.google.gson.annotations.SerializedName

data class AppointmentsResponse(
	@SerializedName("results")
	val results: AppointmentsResultsResponse?,
	@SerializedName("status")
	val status: String?,
	@SerializedName("error")
	val error: String?
) {
	/**
	 * The appointments list may be absent even when results exists; the gateway treats a null list
	 * as a failed request.
	 */
	data class AppointmentsResultsResponse(@SerializedName("appointments") val appointments: List<AppointmentItemResponse>?)

	data class AppointmentItemResponse(
		@SerializedName("appointment_id") val appointmentId: Long,
		@SerializedName("car_make") val carMake: String,
		@SerializedName("car_model") val carModel: String,
		@SerializedName("date_created") val dateCreated: String,
		@SerializedName("inspection_type") val inspectionType: String,
		@SerializedName("sales_manager_name") val salesManagerName: String,
		@SerializedName("user_phone") val userPhone: String,
		@SerializedName("vin_number") val vinNumber: String,
		@SerializedName("assigned") val isAssigned: Boolean?
	)
}
