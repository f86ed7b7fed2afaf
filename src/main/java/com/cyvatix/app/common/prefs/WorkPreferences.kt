/*
 * Holds the start and finish of work hours in milliseconds and an appointment id, which reads as
 * -1 when none is stored.
 */
package com.cyvatix.app.common.prefs

import android.content.SharedPreferences
import java.sql.Time

class WorkPreferences(private val prefs: SharedPreferences) {

    enum class Key {
        WorkHoursStart,
        WorkHoursFinish,
        AppointmentId
    }

    /**
     * The default is the millisecond value of 10:00 local time on the epoch day from the
     * deprecated java.sql.Time constructor, so it differs by time zone; finish defaults to 19:00
     * the same way.
     */
    var workHoursStartMs: Long
        get() = prefs.getLong(Key.WorkHoursStart.name, Time(10, 0, 0).time)
        set(value) = prefs.edit().putLong(Key.WorkHoursStart.name, value).apply()

    var workHoursFinishMs: Long
        get() = prefs.getLong(Key.WorkHoursFinish.name, Time(19, 0, 0).time)
        set(value) = prefs.edit().putLong(Key.WorkHoursFinish.name, value).apply()

    var appointmentId: Long
        get() = prefs.getLong(Key.AppointmentId.name, -1L)
        set(value) = prefs.edit().putLong(Key.AppointmentId.name, value).apply()
}
