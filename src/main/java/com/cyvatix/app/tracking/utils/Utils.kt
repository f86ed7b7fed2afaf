/*
 * Stores whether location updates are requested in the default SharedPreferences and builds
 * display strings from locations and the current date-time. The setter and getter share one key,
 * so a value written by setRequestingLocationUpdates is what getRequestingLocationUpdates reads
 * back. The formatting methods do not depend on that flag.
 */
package com.cyvatix.app.tracking.utils

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager

import com.cyvatix.app.R

import java.text.DateFormat
import java.util.Date

/**
 * Utility methods for location tracking.
 */
object Utils {
    private const val KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested"
    /**
     * Stores the location updates state in SharedPreferences.
     * @param value The location updates state.
     */
    fun setRequestingLocationUpdates(context: Context?, value: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after this already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_LOCATION_UPDATES_REQUESTED, value)
            .apply()
    }

    /**
     * Returns the `location` object as a human readable string.
     * @param location  The [Location].
     */
    fun getLocationText(location: Location?): String {
        // A null location gives the placeholder; otherwise the result is, for example, "(52.1,
        // 4.3)".
        return if (location == null) "Unknown location" else "(" + location.latitude + ", " + location.longitude + ")"
    }

    fun getLocationTitle(context: Context): String {
        // The current date and time, in the default locale's format, fill the location_updated
        // string's argument.
        return context.getString(
            R.string.location_updated,
            DateFormat.getDateTimeInstance().format(Date())
        )
    }
    /**
     * Returns true if requesting location updates, otherwise returns false.
     *
     * @param context The [Context].
     */
    fun getRequestingLocationUpdates(context: Context?): Boolean {
        // Returns false until a value has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(KEY_LOCATION_UPDATES_REQUESTED, false)
    }

    fun getLocationResultTitle(context: Context, locations: List<Location?>): String {
        // The size is passed twice: once to choose the plural form and once as the number shown.
        // Null entries still count toward the size.
        val numLocationsReported = context.resources.getQuantityString(
            R.plurals.num_locations_reported, locations.size, locations.size
        )
        return numLocationsReported + ": " + DateFormat.getDateTimeInstance().format(Date())
    }

    fun getLocationResultText(locations: List<Location>): String {
        // An empty list gives the same placeholder that getLocationText uses for null.
        if (locations.isEmpty()) {
            return "Unknown location"
        }
        val sb = StringBuilder()
        // Each location becomes one line, "(latitude, longitude, altitude, accuracy, time)", where
        // time is in epoch milliseconds. Every line ends with a newline, including the last one.
        for (location in locations) {
            sb.append("(")
            sb.append(location.latitude)
            sb.append(", ")
            sb.append(location.longitude)
            sb.append(", ")
            sb.append(location.altitude)
            sb.append(", ")
            sb.append(location.accuracy)
            sb.append(", ")
            sb.append(location.time)
            sb.append(")")
            sb.append("\n")
        }
        return sb.toString()
    }
}
