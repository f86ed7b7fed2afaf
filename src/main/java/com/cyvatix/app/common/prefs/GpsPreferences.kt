/*
 * Persists whether GPS is enabled; it counts as enabled until false is stored.
 */
package com.cyvatix.app.common.prefs

import android.content.SharedPreferences

class GpsPreferences(private val prefs: SharedPreferences) {

    enum class Key {
        Gps
    }

    val isGpsEnabled: Boolean
        get() = prefs.getBoolean(Key.Gps.name, true)

    fun setGpsEnabled(isEnabled: Boolean) {
        prefs.edit().putBoolean(Key.Gps.name, isEnabled).apply()
    }

}
