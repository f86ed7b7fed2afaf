/*
 * Backs the login screen by passing password sign-in, Google-token sign-in, one-time-code checks
 * and profile loading straight through to LoginInteractor. It returns Rx streams that have not
 * been subscribed, so the caller subscribes to them. When built for a relogin, it starts the
 * interactor's relogin preparation at once. It keeps that subscription until the ViewModel is
 * cleared.
 */
package com.cyvatix.app.login.ui

import androidx.lifecycle.ViewModel
import com.cyvatix.app.login.domain.LoginInteractor
import com.cyvatix.app.login.gateway.GoogleLoginAPIResponse
import com.cyvatix.app.login.gateway.SigninAPIResponse
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LoginViewModel(
    private val interactor: LoginInteractor,
    args: LoginViewModelArgs
) : ViewModel() {

    /**
     * Holds only the relogin-preparation subscription; streams returned to callers are not tracked
     * here.
     */
    private val compositeDisposable = CompositeDisposable()

    fun signIn(email: String, password: String): Single<SigninAPIResponse> =
        interactor.signIn(email, password)

    fun signInGoogle(token: String): Single<GoogleLoginAPIResponse> =
        interactor.signInGoogle(token)

    /**
     * Runs at construction, so the preparation starts once per ViewModel instance; its completion
     * is ignored and errors are only logged.
     */
    init {
        if (args.isRelogin) {
            compositeDisposable.add(
                interactor
                    .prepareForRelogin()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe({ }, Timber::e)
            )
        }
    }

    fun onOtpCodeEntered(code: String): Single<OtpCodeResponse> {
        return interactor.authOtp(code)
    }

    fun loadProfile(): Completable {
        return interactor.loadProfile()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels an unfinished relogin preparation when the ViewModel's scope ends.
        compositeDisposable.dispose()
    }
}
