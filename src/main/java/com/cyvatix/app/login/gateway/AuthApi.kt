/*
 * Declares the Retrofit endpoints for authentication and the profile. Each call returns an RxJava
 * Single for one request, and the login, Google and OTP calls send request-object bodies.
 */
package com.cyvatix.app.login.gateway

import com.cyvatix.app.common.api.ApiStatusResponse
import com.cyvatix.app.login.ui.OtpCodeResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {

    /**
     * The response wraps the profile under a settings key, which AuthConverter unwraps.
     */
    @GET("api-inspection/v1/profile/user_settings.json")
    fun loadProfile(): Single<ProfileAPIResponse>

    @POST("api-inspection/v1/profile/login")
    fun signIn(@Body body: LoginAPIRequest): Single<SigninAPIResponse>

    @GET("api-inspection/v1/profile/logout")
    fun logout(): Single<ApiStatusResponse>

    @POST("api-inspection/v1/profile/google-auth")
    fun signInGoogle(@Body signInGoogleRequest: SignInGoogleRequest): Single<GoogleLoginAPIResponse>

    @POST("api-inspection/v1/otp_auth")
    fun authOtp(@Body otpRequest: AuthOtpRequest): Single<OtpCodeResponse>
}
