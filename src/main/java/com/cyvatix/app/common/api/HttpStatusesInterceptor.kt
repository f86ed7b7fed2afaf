/*
 * Interceptor that turns network and HTTP failures into ApiError exceptions thrown out of the
 * OkHttp chain. An unknown host becomes NoInternetConnection. For an unsuccessful response the
 * body is read, the message is taken from a Gson-parsed ApiErrorResponse where possible, and the
 * status code picks which ApiError is thrown. Only successful responses are returned to the
 * caller.
 */
package com.cyvatix.app.common.api

import com.google.gson.Gson

import java.net.UnknownHostException

import okhttp3.Interceptor
import okhttp3.Response

class HttpStatusesInterceptor(val gson: Gson) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var response: Response
        try {
            response = chain.proceed(chain.request())
        } catch (e: UnknownHostException) {
            throw ApiError.NoInternetConnection
        }

        // isSuccessful is true only for codes 200 to 299, so any other code, 3xx included, takes
        // this error path.
        if (!response.isSuccessful || response.code >= 400) {

            // string() consumes the body, which is harmless here because this response is never
            // returned.
            var message: String? = response.body?.string()
            if (message != null) {
                // Prefer the server's error text; fall back to the raw body when it can't be parsed
                try {
                    val info = gson.fromJson(message, ApiErrorResponse::class.java)
                    // For example, {"error":"bad token"} with no message gives "bad token", while
                    // a body with none of the three fields keeps its raw text.
                    message = info.message ?: info.error ?: info.result ?: message
                } catch (e: Throwable) {
                }
            } else {
                message = response.message
            }

            // Every branch of handleHttpError throws, so control never reaches the return below
            // for a failed response.
            handleHttpError(response.code, message)
        }
        return response
    }

    /**
     * 401 and 403 carry no message. Every other code becomes a NetworkError holding the code and
     * an "(http N) message" text, so 418 with body "teapot" gives "(http 418) teapot".
     */
    private fun handleHttpError(code: Int, message: String?) {
        when (code) {
            400 -> http400(message)
            401 -> http401()
            403 -> http403()
            404 -> http404(message)
            500 -> http500(message)
            502 -> http502(message)
            504 -> http504(message)
            else -> httpUnhandledError(code, message)
        }
    }

    private fun http400(message: String?): Nothing =
            throw  ApiError.NetworkError("(http 400) $message", 400)

    private fun http401(): Nothing = throw ApiError.Unauthorized

    private fun http403(): Nothing = throw ApiError.Forbidden

    private fun http404(message: String?): Nothing =
            throw ApiError.NetworkError("(http 404) $message", 404)

    private fun http500(message: String?): Nothing =
            throw ApiError.NetworkError("(http 500) $message", 500)

    private fun http502(message: String?): Nothing =
            throw ApiError.NetworkError("(http 502) $message", 502)

    private fun http504(message: String?): Nothing =
            throw ApiError.NetworkError("(http 504) $message", 504)

    private fun httpUnhandledError(code: Int, message: String?): Nothing =
            throw ApiError.NetworkError("(http $code) $message", code)
}
