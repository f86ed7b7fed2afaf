/*
 * Keeps a UserProfile as Gson JSON and a relogin user id in SharedPreferences; setting either to
 * null removes its key.
 */
package com.cyvatix.app.common.prefs

import android.content.SharedPreferences
import com.google.gson.Gson
import com.cyvatix.app.common.domain.UserProfile

class UserPreferences(private val prefs: SharedPreferences, private val gson: Gson) {

    /**
     * An id of 0 is stored but reads back as null.
     */
    var reloginUserId: Long?
        get() = prefs.getLong(Key.ReloginUserId.name, 0L).let { if (it == 0L) null else it }
        set(value) {
            value?.let { prefs.edit().putLong(Key.ReloginUserId.name, it).apply() }
                    ?: prefs.edit().remove(Key.ReloginUserId.name).apply()
        }

    /**
     * Each read parses the JSON again, so changes to the returned object are not saved until it is
     * assigned back.
     */
    var profile: UserProfile?
        get() = prefs.getString(Key.Profile.name, null)?.let { profileString ->
            try {
                // A string Gson cannot parse gives null, and the bad string stays stored.
                gson.fromJson(profileString, UserProfile::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        set(value) {
            value?.let { prefs.edit().putString(Key.Profile.name, gson.toJson(it)).apply() }
                    ?: prefs.edit().remove(Key.Profile.name).apply()
        }

    enum class Key {
        Profile,
        ReloginUserId
    }
}
