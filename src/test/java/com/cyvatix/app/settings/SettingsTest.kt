/*
 * Robolectric tests of the settings screen, built on SettingsAppTest. The first test checks the
 * profile values shown, dialling the inspection centre from a popup, and switching the theme. The
 * logout tests check that an assigned inspection makes logout ask first, and that logout clears
 * the preferences, then the database, then the photos. The second of them breaks the database so
 * that the logout stops between the preferences and the photos. The GPS test follows the switch
 * through the location permission request and the location-off prompt, and watches the
 * hours-tracking work being cancelled and scheduled again.
 */
package com.cyvatix.app.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyvatix.app.ANNA
import com.cyvatix.app.R
import com.cyvatix.app.common.db.AppDb
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.prefs.AppSettings
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.common.storage.PhotoStorage
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.settings.domain.DarkThemeMode
import com.cyvatix.app.settings.domain.SettingsInteractor
import com.cyvatix.app.tracking.logic.ToggleGpsInteractor
import com.cyvatix.app.tracking.logic.TrackingProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.generic.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SettingsTest : SettingsAppTest() {

    /**
     * An empty exclusion list returns every stored appointment, whatever its status.
     */
    private fun appointmentsInDb() = inBackground {
        kodein.instance<InspectionsRepository>().findAppointmentsExcludingStatuses(emptyList<InspectionStatus>()).blockingGet()
    }

    /**
     * A real photo file for appointment 1004, so the test can see whether logout deletes it.
     */
    private fun photo() = kodein.instance<PhotoStorage>().newPhotoFile(1004, "exterior", "front").apply { writeText("photo") }

    @Test
    fun settingsShowTheProfileSwitchTheThemeAndContactTheInspectionCentre() {
        val activity = openSettings()
        waitFor("profile") { activity.text(R.id.emailValue) == ANNA }
        assertEquals("+1 555 0101", activity.text(R.id.phoneValue))
        assertEquals(activity.getString(R.string.app_title), activity.text(R.id.countryValue))
        assertEquals("12 Garage Lane, Springfield\n+1 555 0100, +1 555 0199", activity.text(R.id.inspectionCenterValue))
        assertTrue(activity.text(R.id.appVersionValue).startsWith("v.2.0.3 (build: 34"))

        activity.findViewById<View>(R.id.inspectionCenterValue).performClick()
        // The popup offers each centre number. Choosing the second one dials it rather than
        // calling it directly.
        popupItem("Call +1 555 0199").performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+1 555 0199", dial.data.toString())

        activity.findViewById<View>(R.id.toggleTheme).performClick()
        popupItem(activity.getString(DarkThemeMode.LIGHT.titleId)).performClick()
        idle()
        // Choosing LIGHT stores dark mode as off and sets the app-wide night mode to
        // MODE_NIGHT_NO.
        assertFalse(kodein.instance<AppSettings>().isDarkModeEnabled)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun logoutAsksWhileAnInspectionIsAssignedThenClearsEverythingAndOpensSignIn() {
        val activity = openSettings()
        val photo = photo()
        // Precondition: an assigned appointment exists, and that is the case in which logout asks
        // first.
        assertTrue(appointmentsInDb().any { it.status == InspectionStatus.ASSIGNED })

        activity.findViewById<View>(R.id.logout).performClick()
        waitFor("logout question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()

        activity.waitForDestination(R.id.loginFragment)
        assertNull(kodein.instance<UserPreferences>().profile)
        // Logout removes the appointments, the stored profile and the photo.
        assertTrue(appointmentsInDb().isEmpty())
        assertFalse(photo.exists())
    }

    @Test
    fun logoutGoesOnPastAFailedServerLogoutAndClearsPrefsThenDatabaseThenPhotos() {
        openSettings()
        val photo = photo()
        server.reset() // drops the session: the server's logout now fails
        // A database that can't be cleared stops the logout after the preferences, before the photos.
        inBackground { kodein.instance<AppDb>().openHelper.writableDatabase.execSQL("DROP TABLE photos") }

        // runCatching keeps the logout's error, so the test can check what was cleared before it.
        val error = inBackground { runCatching { kodein.instance<SettingsInteractor>().logout().blockingAwait() } }
        assertNotNull(error.exceptionOrNull())
        // The profile is gone despite the failed server logout, so the preferences were cleared
        // before the database failed.
        assertNull(kodein.instance<UserPreferences>().profile)
        // The photo survives, so photos are cleared only after the database.
        assertTrue(photo.exists())
    }

    @Test
    fun gpsSwitchAsksForLocationPermissionsStoresTheChoicePromptsAndReschedulesTracking() {
        val activity = openSettings()
        val gps = kodein.instance<ToggleGpsInteractor>()
        val switch = activity.findViewById<SwitchCompat>(R.id.gpsSwitch)
        // Android 11 on refuses background location asked for together with foreground location.
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The states of the unique hours-tracking work.
        fun tracking() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(TrackingProvider.WORK_HOURS_TRACKING).get().map { it.state }
        assertTrue(switch.isChecked)

        // All location permissions start denied, background location included.
        shadowOf(app).denyPermissions(*permissions, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        switch.performClick()
        idle()
        val request = shadowOf(activity).lastRequestedPermission
        // Only the two foreground permissions are requested.
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        // The switch's choice is not stored until the permission result arrives.
        assertTrue(gps.isGpsEnabled)

        shadowOf(app).grantPermissions(*permissions)
        // Simulates the user granting both permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        idle()
        assertFalse(gps.isGpsEnabled)
        // Once the choice is stored, tracking is cancelled.
        waitFor("tracking cancelled") { tracking() == listOf(WorkInfo.State.CANCELLED) }

        // With location services off, turning the switch on opens the system location settings.
        locationManager.setLocationEnabled(false)
        switch.performClick()
        assertTrue(gps.isGpsEnabled)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Some tracking work that has not finished means tracking was scheduled again.
        waitFor("tracking scheduled") { tracking().any { !it.isFinished } }
    }
}
