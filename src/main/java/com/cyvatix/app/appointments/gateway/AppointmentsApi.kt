/*
 * Retrofit declarations for the inspection API, each returning an RxJava Single. Retrofit leaves
 * out the filter query when it is null, and it places each id into its URL path segment.
 */
package com.cyvatix.app.appointments.gateway

import com.cyvatix.app.common.api.ApiStatusResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AppointmentsApi {

    @GET("api-inspection/v1/appointments")
    fun loadAppointments(@Query("filter") filter: String?): Single<AppointmentsResponse>

    @GET("api-inspection/v1/appointments/{id}")
    fun loadAppointment(@Path("id") id: Long): Single<AppointmentAPIResponse>

    @POST("api-inspection/v1/{id}/assign")
    fun assignInspection(@Path("id") id: Long): Single<ApiStatusResponse>

    @GET("api-inspection/v1/form-fields")
    fun loadInspectionFormFields(): Single<InspectionFieldsAPIResponse>
}
