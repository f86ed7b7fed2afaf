/*
 * Adapts plain domain arguments to AuthApi calls by wrapping strings in request objects. Only the
 * profile response is converted, to a UserProfile; the others pass through unchanged.
 */
package com.cyvatix.app.login.gateway

import com.cyvatix.app.common.api.ApiStatusResponse
import com.cyvatix.app.common.domain.UserProfile
import com.cyvatix.app.login.ui.OtpCodeResponse

import io.reactivex.Single

class AuthRestGateway(private val api: AuthApi, private val converter: AuthConverter) {

    fun loadProfile(): Single<UserProfile> {
        // Network errors propagate as they are, and the conversion runs only on success.
        return api.loadProfile().map(converter::fromNetwork)
    }

    fun signIn(email: String, password: String): Single<SigninAPIResponse> {
        return api.signIn(LoginAPIRequest(email, password))
    }

    fun logout(): Single<ApiStatusResponse> {
        return api.logout()
    }

    fun signInGoogle(token: String): Single<GoogleLoginAPIResponse> {
        return api.signInGoogle(SignInGoogleRequest(token))
    }

    fun authOtp(code: String): Single<OtpCodeResponse> {
        return api.authOtp(AuthOtpRequest(code))
    }
}
