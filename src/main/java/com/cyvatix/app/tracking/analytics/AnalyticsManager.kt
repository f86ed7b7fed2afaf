/*
 * Wraps one TagEvent in a single-item TagEventBatch, stamps the batch with the current time and
 * posts it through TrackingApi.sendTagEvents.
 */
package com.cyvatix.app.tracking.analytics

import com.cyvatix.app.common.api.ApiStatusResponse
import com.cyvatix.app.tracking.gateway.TrackingApi
import io.reactivex.Single

class AnalyticsManager(private val api: TrackingApi) {

    fun sendEvent(
        event: TagEvent
    ): Single<ApiStatusResponse> {
        // The batch time is whole Unix seconds narrowed to Int; for example, 1234567 ms becomes
        // 1234.
        val tagEventsBatch =
            TagEventBatch(
                (System.currentTimeMillis() / 1000).toInt(),
                mutableListOf(event)
            )
        // Nothing is sent until the caller subscribes to the returned Single.
        return api.sendTagEvents(tagEventsBatch)
    }
}
