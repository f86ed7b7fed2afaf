/*
 * Interceptor that rebuilds each outgoing request with a fixed User-Agent and a Connection: close
 * header, tags the thread's traffic statistics, then passes the request on down the chain.
 */
package com.cyvatix.app.common.api

import android.net.TrafficStats

import java.io.IOException
import java.util.UUID

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor{

    companion object {

        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_CLOSE_CONNECTION = "Connection"
        private const val HEADER_VALUE_CLOSE_CONNECTION = "close"
    }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        // addHeader appends rather than replaces, so a header of the same name already on the
        // request stays alongside it.
        requestBuilder.addHeader(HEADER_USER_AGENT, "Android/CarInspection/2.0.3")
        requestBuilder.addHeader(HEADER_CLOSE_CONNECTION, HEADER_VALUE_CLOSE_CONNECTION)
        // TrafficStats attributes socket traffic on this thread to this random per-request tag.
        TrafficStats.setThreadStatsTag(UUID.randomUUID().hashCode())
        return chain.proceed(requestBuilder.build())
    }
}
