/*
 * Schedules TrackingWorker through WorkManager in two ways. One is a unique periodic job named
 * work_hours_tracking that exists only while GPS tracking is on. The other is a single run flagged
 * to ignore work hours. The periodic job keeps firing at all hours; each run calls
 * isWithinWorkHours and skips its work when that returns false.
 */
package com.cyvatix.app.tracking.logic

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.cyvatix.app.common.prefs.WorkPreferences
import java.sql.Time
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Schedules the location tracking work: periodically within the work hours while GPS tracking is
 * on, or once now.
 */
class TrackingProvider(private val context: Context) {

    companion object {
        const val WORK_HOURS_TRACKING = "work_hours_tracking"
        const val ONE_TIME_TRACKING = "one_time_tracking"
        /**
         * 15 minutes is WorkManager's minimum periodic interval, so a shorter value would be
         * raised to it.
         */
        const val TRACKING_INTERVAL_MINUTES = 15L

        /**
         * The work hours are stored as java.sql.Time values, so now is compared the same way.
         */
        fun isWithinWorkHours(workPreferences: WorkPreferences, now: Calendar = Calendar.getInstance()): Boolean {
            // Example: at 14:30:05, Time(14, 30, 5) gives that clock time on the epoch day in the
            // local zone. The date is dropped, and only hour, minute and second take part in the
            // comparison.
            val timeOfDay = Time(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)).time
            // Both ends are inclusive. If the start is later than the finish, the range is empty
            // and this returns false at every hour.
            return timeOfDay in workPreferences.workHoursStartMs..workPreferences.workHoursFinishMs
        }
    }

    /**
     * Turning GPS off cancels the periodic job. Turning it on enqueues one, and KEEP leaves an
     * already scheduled job and its timing in place instead of replacing it.
     */
    fun scheduleWorkHoursTracking(context: Context, isGpsEnabled: Boolean) {
        val workManager = WorkManager.getInstance(context)
        if (!isGpsEnabled) {
            workManager.cancelUniqueWork(WORK_HOURS_TRACKING)
            return
        }
        val request = PeriodicWorkRequest.Builder(TrackingWorker::class.java, TRACKING_INTERVAL_MINUTES, TimeUnit.MINUTES)
            .build()
        workManager.enqueueUniquePeriodicWork(WORK_HOURS_TRACKING, ExistingPeriodicWorkPolicy.KEEP, request)
    }

    /**
     * Each call enqueues a separate run of TrackingWorker. KEY_ANY_TIME set to true makes that run
     * skip the work-hours check.
     */
    fun sendOneTimeWork(context: Context) {
        val request = OneTimeWorkRequest.Builder(TrackingWorker::class.java)
            .setInputData(Data.Builder().putBoolean(TrackingWorker.KEY_ANY_TIME, true).build())
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }
}
