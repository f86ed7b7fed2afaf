/*
 * Builds the ongoing notification that shows inspection upload progress on one low-importance
 * channel. createUploadProgressNotification turns an InspectionUploadProgressInfo into a step
 * count and a progress bar. It gets its builder from createNotificationBuilder, which on Android O
 * and later first creates the channel if it is missing, so the channel exists before anything is
 * posted to it.
 */
package com.cyvatix.app.common.notifications

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cyvatix.app.MainActivity
import com.cyvatix.app.R
import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo

class NotificationsManager(private val appContext: Context) {
    companion object {
        /**
         * Once created, the system keeps this channel's settings, and ensureChannelCreated never
         * updates an existing channel.
         */
        const val NOTIFICATION_CHANNEL_ID = "upload_inspection_progress"
    }

    private val notificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Tapping the notification opens MainActivity. Example: 10 photos, form sent, 4 photos sent
     * and nothing else done gives 5 of 13, shown as "(5/13)" unless errorMessage is set, which
     * replaces the counter text while the bar stays.
     */
    fun createUploadProgressNotification(context: Context, progress: InspectionUploadProgressInfo): Notification {
        val notificationIntent = Intent(context, MainActivity::class.java)
        // Request code 0 with the same intent yields the same PendingIntent on each call;
        // FLAG_IMMUTABLE only exists from M.
        val pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        notificationIntent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                )

        val sentValue =
                progress.inspectionFormSent.toIntVal() +
                        progress.inspectionPhotosSent +
                        progress.inspectionValidationSent.toIntVal() +
                        progress.inspectionCacheCleared.toIntVal()
        // The 3 covers the form, validation and cache-clearing steps, each counted once in
        // sentValue.
        val total = progress.inspectionPhotosTotal + 3
        return createNotificationBuilder()
                .setOngoing(true)
                .setAutoCancel(true)
                .setProgress(total, sentValue, false)
                .setContentTitle(appContext.getString(R.string.upload_notification_message))
                .setContentText(progress.errorMessage ?: "($sentValue/$total)")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setDefaults(0) // disable all sounds
                .build()
    }

    /**
     * Below O, NotificationCompat ignores the channel id.
     */
    fun createNotificationBuilder(): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannelCreated()
        }
        return NotificationCompat.Builder(appContext, NOTIFICATION_CHANNEL_ID)
    }

    private fun Boolean.toIntVal(trueValue: Int = 1, falseValue: Int = 0): Int {
        return if(this) trueValue else falseValue
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun ensureChannelCreated() {
        if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    appContext.getString(R.string.notification_channel_title),
                    NotificationManager.IMPORTANCE_LOW
            )
            channel.description = appContext.getString(R.string.notification_channel_description)
            notificationManager.createNotificationChannel(channel)
        }
    }
}
