package com.cyvatix.app.common.api

import java.io.IOException

/**
 * Errors of the API calls. An IOException, so OkHttp hands it from HttpStatusesInterceptor to the
 * caller as the call's failure.
 */
sealed class ApiError(message: String? = null) : IOException(message) {
    object NoInternetConnection : ApiError("No internet connection")
    object Unauthorized : ApiError("Unauthorized")
    object Forbidden : ApiError("Forbidden")
    class NetworkError(val error: String?, val code: Int) : ApiError(error)
    class InvalidRequest(val error: String?) : ApiError(error)
}
