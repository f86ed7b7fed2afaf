/*
 * Runs as a WorkManager job on a background thread. It looks up WorkPreferences,
 * TrackingStorageInteractor and LocationManager from the application's Kodein container. A run
 * stores at most one new point, then hands off to sendStoredTrackings, which also sends points
 * left over by earlier failed runs.
 */
package com.cyvatix.app.tracking.logic

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyvatix.app.common.prefs.WorkPreferences
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import timber.log.Timber

/**
 * One tracking run: reads the device's location, stores it, and sends every stored point. Outside
 * the work hours it does nothing, unless it was asked to run at any time.
 */
class TrackingWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        const val KEY_ANY_TIME = "any_time"
    }

    override fun doWork(): Result {
        val kodein = (applicationContext as KodeinAware).kodein.direct
        val workPreferences = kodein.instance<WorkPreferences>()
        // A missing KEY_ANY_TIME reads as false, so periodic runs obey the work hours while
        // one-time runs do not.
        if (!inputData.getBoolean(KEY_ANY_TIME, false) && !TrackingProvider.isWithinWorkHours(workPreferences)) {
            return Result.success()
        }
        val storage = kodein.instance<TrackingStorageInteractor>()
        return try {
            // With no permission or no cached fix, readLocation gives null. Nothing new is saved,
            // but the stored backlog is still sent.
            readLocation(kodein.instance())?.let { storage.saveLocations(listOf(it)) }
            storage.sendStoredTrackings()
            Result.success()
        } catch (e: Exception) {
            Timber.e(e)
            // A failure while saving or sending asks WorkManager to run the job again after its
            // backoff. Points not yet deleted stay stored for that later run.
            Result.retry()
        }
    }

    private fun readLocation(locationManager: LocationManager): Location? {
        // Either fine or coarse location permission is enough to read a position.
        if (!permissionGranted(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) &&
            !permissionGranted(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            return null
        }
        // Only enabled providers are asked. Each gives its cached last fix or null, and the newest
        // by time wins. No fresh fix is requested, so the point can be old.
        return locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
