/*
 * Retrofit interface that posts JSON bodies to two endpoints, tag-event batches and movement
 * reports, each returning an ApiStatusResponse wrapped in an RxJava Single.
 */
package com.cyvatix.app.tracking.gateway

import com.cyvatix.app.common.api.ApiStatusResponse
import com.cyvatix.app.tracking.analytics.TagEventBatch
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface TrackingApi {

    /**
     * The leading slash makes the path resolve from the host root, dropping any path segment in
     * the base URL.
     */
    @POST("/api-inspection/v1/tag-events")
    fun sendTagEvents(@Body request: TagEventBatch): Single<ApiStatusResponse>

    @POST("/api-inspection/v1/movement")
    fun trackMovement(@Body request: TrackingRequest): Single<ApiStatusResponse>

}
