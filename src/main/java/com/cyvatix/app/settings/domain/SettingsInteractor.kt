/*
 * Carries out the settings screen's account actions: switching the theme, logging out, clearing
 * local data when another account signs in, and reading the user profile. Local cleanup has three
 * steps (preferences, the inspections database and stored photos). They are chained as
 * Completables, so each step starts only after the one before it completes.
 */
package com.cyvatix.app.settings.domain

import com.cyvatix.app.common.api.ApiStatusResponse
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.UserProfile
import com.cyvatix.app.common.prefs.AppSettings
import com.cyvatix.app.common.prefs.CountryPreferences
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.common.storage.PhotoStorage
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.login.gateway.AuthRestGateway
import io.reactivex.Completable
import io.reactivex.Single

class SettingsInteractor(
    private val gateway: AuthRestGateway,
    private val userPreferences: UserPreferences,
    private val countryPreferences: CountryPreferences,
    private val appSettings: AppSettings,
    private val repository: InspectionsRepository,
    private val storage: PhotoStorage
) {

    fun setTheme(theme: DarkThemeMode) {
        // Only DARK turns dark mode on; LIGHT stores false.
        appSettings.isDarkModeEnabled = theme == DarkThemeMode.DARK
    }

    /**
     * Wipes the database and photos but leaves preferences untouched; defer holds off
     * deletePhotos() until the database clear has finished.
     */
    fun clearProfileOnReloginToAnotherAccount(): Completable =
        clearDB()
            .andThen(Completable.defer {
                clearStorage()
            })

    private fun clearPrefs(): Completable =
        Completable.fromCallable {
            userPreferences.apply {
                profile = null
            }
            countryPreferences.apply {
                sectionsHash = null
                formFieldsCacheTime = null
                formFieldsHash = null
            }
            // The returned value is discarded; the Completable only signals that the fields were
            // reset.
            true
        }

    private fun clearDB(): Completable =
        Completable.fromCallable { repository.clearAll() }

    private fun clearStorage(): Completable =
        storage.deletePhotos()

    fun logout(): Completable =
        gateway.logout()
            .onErrorResumeNext {
                // Ignore this error and clear local session data
                Single.just(ApiStatusResponse("error", "logout api failed"))
            }
            .flatMapCompletable { clearPrefs() }
            .andThen(Completable.defer {
                clearDB()
            })
            .andThen(Completable.defer {
                clearStorage()
            })

    fun loadUserProfile(): Single<UserProfile?> =
        Single.defer { Single.just(userPreferences.profile) }

    fun loadRemoteUserProfile(): Single<UserProfile> =
        gateway.loadProfile().map {
            // Saves the fetched profile, so later loadUserProfile calls return it without a
            // network request.
            userPreferences.profile = it
            it
        }

    fun getInspectionsExcludingStatuses(statuses: List<InspectionStatus>): Single<List<Appointment>> =
        repository.findAppointmentsExcludingStatuses(statuses)
}
