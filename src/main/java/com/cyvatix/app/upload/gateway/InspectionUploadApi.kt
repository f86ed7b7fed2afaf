/*
 * Retrofit declarations for the inspection upload endpoints; every call puts the id into the path
 * and returns a Single, so no request goes out until something subscribes.
 */
package com.cyvatix.app.upload.gateway

import com.cyvatix.app.common.api.ApiStatusResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Api for interactions with inspections
 */
interface InspectionUploadApi {
    /**
     * The map body is written as a JSON object with one key per entry.
     */
    @POST("api-inspection/v1/{id}")
    fun sendInspectionForm(
        @Path("id") id: Long,
        @Body request: Map<String, FieldValueApiRequest>
    ): Single<ApiStatusResponse>

    @GET("api-inspection/v1/{id}/photo")
    fun getUploadPhotoUrl(@Path("id") appointmentId: Long): Single<PhotoUrlApiResponse>

    @POST("api-inspection/v1/{id}/photo")
    fun sendInspectionPhotoKey(
        @Path("id") appointmentId: Long,
        @Body request: InspectionUploadedPhotoKeyRequest
    ): Single<ApiStatusResponse>

    @POST("api-inspection/v1/{id}/complete")
    fun completeInspection(@Path("id") appointmentId: Long): Single<ApiStatusResponse>
}
