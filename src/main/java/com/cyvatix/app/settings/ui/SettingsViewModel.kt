/*
 * Supplies the settings screen with profile data and passes account and theme actions to the
 * interactor. loadUserProfile pushes the stored profile and then the remote one into a
 * BehaviorProcessor. It also remembers each profile's inspection center, so
 * getInspectionCenterPhones follows the latest one. listenToProfile replays the last profile to
 * new subscribers and drops repeats.
 */
package com.cyvatix.app.settings.ui

import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.domain.InspectionCenter
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.UserProfile
import com.cyvatix.app.settings.domain.DarkThemeMode
import com.cyvatix.app.settings.domain.SettingsInteractor
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor

class SettingsViewModel(private val interactor: SettingsInteractor): ViewModel() {

    private val userProfileObservable = BehaviorProcessor.create<UserProfile>()
    private val compositeDisposable = CompositeDisposable()
    private var inspectionCenter: InspectionCenter? = null

    /**
     * Emits true when the interactor returns no inspections outside NEW and DELETED.
     */
    fun checkAssignedInspections() =
        interactor.getInspectionsExcludingStatuses(listOf(InspectionStatus.NEW, InspectionStatus.DELETED))
            .map { it.isEmpty() }

    fun logout() = interactor.logout()

    fun setTheme(theme: DarkThemeMode) {
        interactor.setTheme(theme)
    }

    /**
     * The remote fetch starts only after the stored profile has been pushed, so subscribers see it
     * first; the Completable completes once the remote profile has been pushed too.
     */
    fun loadUserProfile(): Completable {
        return interactor.loadUserProfile()
            .map {
                it.let { userProfile ->
                    userProfileObservable.onNext(userProfile)
                    inspectionCenter = userProfile.inspectionCenter
                }
            }
            .flatMapCompletable {
                interactor.loadRemoteUserProfile()
                    .map {
                        inspectionCenter = it.inspectionCenter
                        userProfileObservable.onNext(it)
                    }
                    .ignoreElement()
            }
    }

    /**
     * onBackpressureLatest keeps only the newest profile for a slow consumer.
     */
    fun listenToProfile() = userProfileObservable.onBackpressureLatest().distinctUntilChanged()


    /**
     * Null until loadUserProfile has produced a profile.
     */
    fun getInspectionCenterPhones() = inspectionCenter?.phones

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
