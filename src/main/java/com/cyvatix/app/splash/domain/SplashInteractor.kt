/*
 * Decides at startup whether a user profile is available, first from local preferences and then,
 * when online, from the server. A successful remote check writes the loaded profile into
 * preferences, so later checkLocalUser calls find it stored.
 */
package com.cyvatix.app.splash.domain

import com.cyvatix.app.common.api.NetworkTools
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.login.gateway.AuthRestGateway

import io.reactivex.Single

class SplashInteractor(
    private val userPreferences: UserPreferences,
    private val authGateway: AuthRestGateway,
    private val networkTools: NetworkTools
) {
    // Returns true if user stored in userPreferences
    fun checkLocalUser(): Single<Boolean> {
        return Single.fromCallable { userPreferences.profile != null }
    }

    // Will call server and try to fetch user
    // Returns true if user exists in server
    fun checkRemoteUser(): Single<Boolean> {
        return Single.fromCallable {
            networkTools.isOnline
        }
            .flatMap { isOnline ->
                if (isOnline) {
                    // If loadProfile fails, the error propagates and nothing is written; false is
                    // returned only for the offline case.
                    authGateway.loadProfile()
                        .flatMap { remoteProfile ->
                            Single.fromCallable {
                                userPreferences.profile = remoteProfile
                                true
                            }
                        }
                } else {
                    Single.just(false)
                }
            }
    }
}
