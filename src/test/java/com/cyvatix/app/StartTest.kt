/*
 * Checks what happens at startup through AppTest's launch: the DI graph, splash then sign-in with
 * no server, the location-permission promo and its dialogs, and the system prompts and tracking
 * work started on launch. AppTest's setup resets the server and binds a fresh WorkManager to each
 * test's app, so the work checked here belongs only to this test.
 */
package com.cyvatix.app

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyvatix.app.app.App
import com.cyvatix.app.common.prefs.AppSettings
import com.cyvatix.app.tracking.logic.TrackingProvider
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun appBuildsItsGraph() {
        val kodein = (app as App).kodein.direct
        // The API root binding must equal the test server's base URL; otherwise every network test
        // would hit another host.
        assertEquals(server.baseUrl, kodein.instance<String>("API_ROOT"))
        assertNotNull(kodein.instance<AppSettings>())
    }

    @Test
    fun startShowsSplashThenSignInWithoutProfileOrServer() {
        // With the server stopped, startup must still reach sign-in. The finally block restarts it
        // so the following tests find the port bound even if an assertion fails.
        server.stop()
        try {
            grantLocationPermissions()
            val activity = launch()
            activity.waitForDestination(R.id.loginFragment)
            // The graph starts at the splash screen, yet the current destination is the login
            // screen, so the splash moves on with no profile and no reachable server.
            assertEquals(R.id.splashFragment, activity.navController().graph.startDestination)
            // With permissions granted and the server down, no dialog of any kind may appear.
            assertNull(ShadowDialog.getLatestDialog())
        } finally {
            TestServer.start(server)
        }
    }

    @Test
    fun permissionPromoShowsWhileLocationPermissionsAreMissing() {
        // No permissions are granted here, so the promo dialog appears on launch.
        launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun permissionPromoOkAsksForEachLocationPermissionInTurn() {
        val activity = launch()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Dexter asks through its own screen; each request starts once the one before is answered.
        val asked = generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.component?.className == DexterActivity::class.java.name }.take(3).map { intent ->
                val dexter = Robolectric.buildActivity(DexterActivity::class.java, intent).setup().get()
                // Robolectric records the permission request that the Dexter activity made.
                val request = shadowOf(dexter).lastRequestedPermission
                // Grants the permissions at the app level, so later permission checks see them
                // granted.
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
                // The sequence is lazy, so each map step runs before the next started intent is
                // read; only then has Dexter started the following request.
                idle()
                request.requestedPermissions.toList()
            }.toList()
        // One permission per request, in the order fine, coarse, background.
        assertEquals(listOf(listOf(ACCESS_FINE_LOCATION), listOf(ACCESS_COARSE_LOCATION), listOf(ACCESS_BACKGROUND_LOCATION)), asked)
    }

    @Test
    fun startOpensThePromptsThatApplyAndSchedulesTracking() {
        grantLocationPermissions()
        // Power saving and the background-data restriction make both system prompts apply at
        // start.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsPowerSaveMode(true)
        shadowOf(app.getSystemService(ConnectivityManager::class.java))
            .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
        launch()
        // Drains every started intent into a set of actions, so extra or repeated intents do not
        // matter.
        val prompts = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action }.toSet()
        assertTrue(prompts.containsAll(listOf(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS
        )))
        val tracking = WorkManager.getInstance(app).getWorkInfosForUniqueWork(TrackingProvider.WORK_HOURS_TRACKING).get()
        // A single unique work entry, still enqueued, shows that tracking was scheduled once.
        assertEquals(listOf(WorkInfo.State.ENQUEUED), tracking.map { it.state })
    }
}
