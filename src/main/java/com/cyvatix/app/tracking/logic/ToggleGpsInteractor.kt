package com.cyvatix.app.tracking.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.cyvatix.app.common.prefs.GpsPreferences

/**
 * The user's GPS tracking switch (stored in the "gps" preferences) and the device's location
 * setting.
 */
class ToggleGpsInteractor(private val context: Context) {

    private val gpsPreferences = GpsPreferences(context.getSharedPreferences("gps", Context.MODE_PRIVATE))

    var isGpsEnabled: Boolean
        get() = gpsPreferences.isGpsEnabled
        set(value) = gpsPreferences.setGpsEnabled(value)

    /**
     * True while the device's location service is on.
     */
    fun isGpsAvailable(context: Context?): Boolean {
        val locationManager = ContextCompat.getSystemService(context ?: this.context, LocationManager::class.java)
            ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /**
     * Opens the system's location settings, where the user turns location on.
     */
    fun gpsOnApi(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
