/*
 * Wraps the appointments API calls in RxJava Singles, turning raw responses into domain values and
 * error statuses into ApiError.InvalidRequest thrown inside map, so subscribers receive them
 * through onError.
 */
package com.cyvatix.app.appointments.gateway

import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.api.ApiStatusResponse
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.inspection.repository.InspectionsConverter
import io.reactivex.Single

class AppointmentsRestGateway(private val api: AppointmentsApi, private val converter: InspectionsConverter) {

	fun loadAppointments(filter: String?): Single<List<Appointment>> =
		api.loadAppointments(filter)
			.map {
				// Both a non-error status and a non-null list are required; an "error" status or a
				// missing list fails with the server's error text, which may itself be null.
				if (it.status != "error" && it.results?.appointments != null)
					converter.appointmentsFromNetwork(it.results.appointments)
				else throw ApiError.InvalidRequest(it.error)
			}

	fun loadAppointment(id: Long): Single<Appointment> =
		api.loadAppointment(id)
			.map { converter.fromNetwork(it) }

	fun loadInspectionForms(): Single<List<InspectionFieldsAPIResponse.InspectionTypeSectionsResponse>> =
		api.loadInspectionFormFields()
			.map { it.results.types }

	fun assignInspection(appointmentId: Long): Single<Boolean> =
		api.assignInspection(appointmentId)
			.map { response: ApiStatusResponse -> if (response.status == "error") throw ApiError.InvalidRequest(response.error) else true }
}
