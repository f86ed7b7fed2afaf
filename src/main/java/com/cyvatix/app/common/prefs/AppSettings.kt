/*
 * Reads and writes the dark-mode flag in SharedPreferences; it counts as enabled until false is
 * stored.
 */
package com.cyvatix.app.common.prefs

import android.content.SharedPreferences

class AppSettings(private val prefs: SharedPreferences) {

    /**
     * The listener is registered on the whole preferences file, so it fires for any key and must
     * check for Key.DarkMode.name itself.
     */
    fun subscribeForDarkModeChanges(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unsubscribeFromDarkModeChanges(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    var isDarkModeEnabled : Boolean
        get() = prefs.getBoolean(Key.DarkMode.name, true)
        set(value) {
            prefs.edit().putBoolean(Key.DarkMode.name, value).apply()
        }

    enum class Key {
        DarkMode
    }
}
