/*
 * Runs the startup user check on io threads and publishes its outcome as a SplashState stream.
 * checkUserStatusAndProceed emits Animation, tries the local profile, and queries the server only
 * when none is stored. Pending checks are kept in compositeDisposable so that onCleared can
 * dispose them.
 */
package com.cyvatix.app.splash.ui

import androidx.lifecycle.ViewModel

import com.cyvatix.app.splash.domain.SplashInteractor

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class SplashViewModel(
    private val interactor: SplashInteractor
) : ViewModel() {

    private val splashState = BehaviorProcessor.create<SplashState>()
    private val compositeDisposable = CompositeDisposable()

    fun listenToState(): Flowable<SplashState> {
        // Each check emits Animation first, so a repeated result such as ProceedToMain, Animation,
        // ProceedToMain still gets past distinctUntilChanged.
        return splashState
            .onBackpressureLatest()
            .distinctUntilChanged()
    }

    fun checkUserStatusAndProceed() {
        splashState.onNext(SplashState.Animation)
        compositeDisposable.add(
            interactor.checkLocalUser()
                .flatMap { localUserPresent ->
                    if (!localUserPresent) interactor.checkRemoteUser()
                    else Single.just(true)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ remoteUserPresent ->
                    if (!remoteUserPresent) {
                        splashState.onNext(SplashState.ProceedToLogin)
                    } else {
                        splashState.onNext(SplashState.ProceedToMain)
                    }
                }, {
                    // Any failure, such as a failed profile load, is logged and routes to login.
                    Timber.e(it)
                    splashState.onNext(SplashState.ProceedToLogin)
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
