package com.cyvatix.app.settings

import android.provider.Settings
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.cyvatix.app.R
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.tracking.analytics.AnalyticsEvents
import com.cyvatix.app.tracking.logic.ToggleGpsInteractor
import com.cyvatix.app.tracking.logic.TrackingProvider
import com.cyvatix.app.tracking.logic.TrackingStorageInteractor
import com.cyvatix.app.tracking.repository.TrackingDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.generic.instance
import org.robolectric.Shadows.shadowOf
import java.sql.Time
import java.util.Calendar

class TrackingTest : SettingsAppTest() {

    private fun storedPoints() = inBackground { kodein.instance<TrackingDB>().trackingDao().getTrackings().blockingGet() }

    @Test
    fun trackingWorkStoresTheDevicesLocationAndSendsItToTheServer() {
        // 00:00:00 to 23:59:59 covers the whole day, so work hours cannot hold this run back
        // whatever the clock says.
        workHours(Time(0, 0, 0), Time(23, 59, 59))
        locationManager.simulateLocation(location(52.52, 13.405, 1_700_000_000_000))
        val activity = openSettings()
        // Switching tracking off and on again schedules it anew, now that a user is signed in.
        val switch = activity.findViewById<View>(R.id.gpsSwitch)
        switch.performClick()
        switch.performClick()

        // The upload happens in scheduled work on another thread, so the test polls instead of
        // asserting at once.
        waitFor("the point at the server") { server.movementPoints.isNotEmpty() }
        val point = server.movementPoints.single()
        assertEquals("52.52", point["latitude"].asString)
        assertEquals("13.405", point["longitude"].asString)
        assertEquals(1_700_000_000_000, point["utc"].asLong)
        // The sent point is deleted only after its upload, so its deletion is awaited on its own.
        waitFor("sent points deleted") { storedPoints().isEmpty() }
    }

    @Test
    fun trackingRunsWithinWorkHoursOnlyUnlessItIsSentOnceNow() {
        val prefs = kodein.instance<WorkPreferences>() // 10:00 to 19:00 unless stored
        fun at(h: Int, m: Int, s: Int) = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, s) }
        // Both ends count as inside: exactly 10:00:00 and 19:00:00 pass, and one second outside
        // either end fails.
        assertTrue(TrackingProvider.isWithinWorkHours(prefs, at(10, 0, 0)))
        assertTrue(TrackingProvider.isWithinWorkHours(prefs, at(19, 0, 0)))
        assertFalse(TrackingProvider.isWithinWorkHours(prefs, at(9, 59, 59)))
        assertFalse(TrackingProvider.isWithinWorkHours(prefs, at(19, 0, 1)))

        // With these hours the test expects the run scheduled at sign-in to end with nothing
        // stored and nothing sent.
        workHours(Time(23, 59, 59), Time(0, 0, 0))
        locationManager.simulateLocation(location(48.85, 2.35, 1_700_000_000_000))
        launchSignedIn()
        // The WorkManager listener adds to executedWork from another thread, hence the lock.
        waitFor("the scheduled run") { synchronized(executedWork) { executedWork.isNotEmpty() } }
        assertTrue(storedPoints().isEmpty() && server.movementPoints.isEmpty())

        // The one-time send must go through even under the empty work hours set above.
        kodein.instance<TrackingProvider>().sendOneTimeWork(app)
        waitFor("the point at the server") { server.movementPoints.isNotEmpty() }
        assertEquals("48.85", server.movementPoints.single()["latitude"].asString)
    }

    @Test
    fun storedPointsGoInBatchesOf150AndOnlySentOnesAreDeleted() {
        // Off before sign-in, so the exact counts below rest only on the points this test saves.
        ToggleGpsInteractor(app).isGpsEnabled = false
        launchSignedIn()
        val storage = kodein.instance<TrackingStorageInteractor>()
        inBackground {
            // 160 points with times 1 to 160 are expected to leave as a batch of 150, then one of
            // 10.
            storage.saveLocations((1..160).map { location(50.0, 10.0, it.toLong()) })
            storage.sendStoredTrackings()
        }
        assertEquals(listOf(150, 10), server.movementBatches)
        assertEquals((1L..160L).toList(), server.movementPoints.map { it["utc"].asLong })
        assertTrue(storedPoints().isEmpty())

        server.reset() // the server now refuses the points: they stay stored
        inBackground {
            storage.saveLocations(listOf(location(50.0, 10.0, 200)))
            runCatching { storage.sendStoredTrackings() }
        }
        assertEquals(listOf(200L), storedPoints().map { it.trackingId })
    }

    @Test
    fun trackingMapShowsAMarkerPerStoredPoint() {
        ToggleGpsInteractor(app).isGpsEnabled = false
        val activity = openSettings()
        val withExtras = location(52.6, 13.5, 2).apply { extras = bundleOf("satellites" to 7) }
        inBackground { kodein.instance<TrackingStorageInteractor>().saveLocations(listOf(location(52.5, 13.4, 1), withExtras)) }
        // The extras bundle must survive the round trip through the database.
        assertEquals(7, storedPoints().last().extras!!.getInt("satellites"))

        activity.findViewById<View>(R.id.gpsSetting).performLongClick()
        activity.waitForDestination(R.id.trackingMapFragment)
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        // The map fragment lives in the child manager of the fragment that the nav host currently
        // shows.
        val mapFragment = host.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        lateinit var map: GoogleMap
        // The callback may come later, once the fragment's view exists, so the markers are polled.
        mapFragment.getMapAsync { map = it }
        waitFor("markers") { map.markers.size == 2 }
        assertEquals(listOf(52.5 to 13.4, 52.6 to 13.5), map.markers.map { it.position!!.latitude to it.position!!.longitude })
    }

    @Test
    fun locationEnablingPromptAndItsOutcomeSendTagEvents() {
        val activity = launchSignedIn()
        fun events(count: Int): List<String> {
            waitFor("$count tag events") { server.tagEvents.size == count }
            return server.tagEvents.map { it["event"].asString }
        }
        locationManager.setLocationEnabled(false)
        // A resume with location off opens the system location settings and reports the prompt;
        // the next resume reports the outcome.
        pauseAndResume()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(listOf(AnalyticsEvents.SHOW_LOCATION_ENABLED_DIALOG), events(1))
        pauseAndResume() // back with location still off
        assertEquals(AnalyticsEvents.LOCATION_SERVICE_DISABLED, events(2)[1])
        pauseAndResume()
        assertEquals(AnalyticsEvents.SHOW_LOCATION_ENABLED_DIALOG, events(3)[2])
        locationManager.setLocationEnabled(true)
        pauseAndResume() // back with location on
        assertEquals(AnalyticsEvents.LOCATION_SERVICE_ENABLED, events(4)[3])
    }
}
