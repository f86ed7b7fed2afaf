/*
 * Handles login at the domain level. Sign-in and OTP calls go straight to the REST gateway.
 * Relogin is two steps: prepareForRelogin saves the current user id and drops the profile, then
 * loadProfile stores the new profile and clears local data only when the account changed.
 */
package com.cyvatix.app.login.domain

import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.login.gateway.AuthRestGateway
import com.cyvatix.app.login.gateway.GoogleLoginAPIResponse
import com.cyvatix.app.login.gateway.SigninAPIResponse
import com.cyvatix.app.login.ui.OtpCodeResponse
import com.cyvatix.app.settings.domain.SettingsInteractor

import io.reactivex.Completable
import io.reactivex.Single

class LoginInteractor(
    private val userPreferences: UserPreferences,
    private val authGateway: AuthRestGateway,
    private val logoutInteractor: SettingsInteractor,
) {

    fun signIn(email: String, password: String): Single<SigninAPIResponse> {
        return authGateway.signIn(email, password)
    }

    fun prepareForRelogin(): Completable {
        // This runs lazily, so preferences change only when the Completable is subscribed.
        return Completable.fromCallable {
            // The id is read from the profile before the profile is set to null; swapping these
            // lines would always save null and never detect an account switch.
            userPreferences.reloginUserId = userPreferences.profile?.userId
            userPreferences.profile = null
        }
    }

    fun signInGoogle(token: String): Single<GoogleLoginAPIResponse> {
        return authGateway.signInGoogle(token)
    }

    fun authOtp(code: String): Single<OtpCodeResponse> {
        return authGateway.authOtp(code)
    }

    fun loadProfile(): Completable {
        return authGateway.loadProfile().map {
            val prevProfileId = userPreferences.reloginUserId
            val newProfileId = it.userId
            // The saved id is used only once, so a later loadProfile without a new
            // prepareForRelogin never clears data.
            userPreferences.reloginUserId = null
            userPreferences.profile = it
            // Clear local data only when relogging into a different account
            prevProfileId != null && prevProfileId != newProfileId
        }.flatMapCompletable { clearProfile ->
            if (clearProfile) {
                // Example: saved id 5 and new id 7 clears data, while saved 5 with new 5, or no
                // saved id, completes at once.
                logoutInteractor.clearProfileOnReloginToAnotherAccount()
            } else {
                Completable.complete()
            }
        }
    }
}
