/*
 * Stores when form fields were cached and two content hashes in SharedPreferences, using 0 to mean
 * absent and removing the key when null is set.
 */
package com.cyvatix.app.common.prefs

import android.content.SharedPreferences
import java.util.Date

class CountryPreferences(private val prefs: SharedPreferences) {

    /**
     * Kept as epoch milliseconds, so a Date at epoch zero would read back as null.
     */
    var formFieldsCacheTime: Date?
        get() {
            val res = prefs.getLong(Key.FormFieldsCacheTime.name, 0).let {
                if (it != 0L) it else null
            }

            return res?.let { Date(it) }
        }
        set(time) {
            time?.let { prefs.edit().putLong(Key.FormFieldsCacheTime.name, it.time).apply() }
                ?: prefs.edit().remove(Key.FormFieldsCacheTime.name).apply()
        }

    /**
     * A real hash of 0 cannot be told apart from no hash and reads back as null; sectionsHash
     * behaves the same way.
     */
    var formFieldsHash: Int?
        get() = prefs.getInt(Key.FormFieldsHash.name, 0).let { if (it != 0) it else null }
        set(hash) {
            hash?.let { prefs.edit().putInt(Key.FormFieldsHash.name, it).apply() }
                ?: prefs.edit().remove(Key.FormFieldsHash.name).apply()
        }

    var sectionsHash: Int?
        get() = prefs.getInt(Key.SectionsHash.name, 0).let { if (it != 0) it else null }
        set(hash) {
            hash?.let { prefs.edit().putInt(Key.SectionsHash.name, it).apply() }
                    ?: prefs.edit().remove(Key.SectionsHash.name).apply()
        }

    enum class Key {
        FormFieldsCacheTime,
        FormFieldsHash,
        SectionsHash,
        Country
    }
}
