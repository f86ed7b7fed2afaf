/*
 * Foreground upload service driven by the view model's progress stream. Each update goes to the
 * bound client and refreshes the notification. When all tasks finish, the service stops itself 3
 * seconds later. After an error it schedules one retry, with a delay that doubles from 30 seconds
 * up to 30 minutes. ACTION_START begins or continues the upload for an appointment. Binding hands
 * out a Messenger whose handler keeps the client's reply Messenger.
 */
package com.cyvatix.app.upload.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.cyvatix.app.common.notifications.NotificationsManager
import com.cyvatix.app.upload.activity.ServiceMessagesHandler
import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

import timber.log.Timber

class InspectionUploadService : Service(), KodeinAware {

    companion object {

        const val MIN_RETRY_DELAY = 30_000L //30 seconds
        const val MAX_RETRY_DELAY = 30 * 60 * 1_000L //30 minutes
        const val NOTIFICATION_ID = 100
        const val ACTION_START = "start"
        const val ARG_APPOINTMENT_ID = "appointment_id"
    }


    override val kodein: Kodein by kodein()

    private val viewModel: InspectionUploadViewModel by instance()

    /**
     * Stops a second retry from being posted while one is pending; set when a retry is posted and
     * cleared when it fires or on a new start command.
     */
    private var retryDelayed = false

    private val activityHandler = ActivityMessagesHandler()

    private val activityMessageReceiver = Messenger(activityHandler)

    private val notificationsManager: NotificationsManager by lazy { NotificationsManager(applicationContext) }

    /**
     * Grows after each scheduled retry: 30 s, 60 s, 120 s, ..., 960 s, then 1,920 s is capped to
     * 1,800 s.
     */
    private var retryDelay = MIN_RETRY_DELAY

    override fun onCreate() {
        super.onCreate()
        val disposable = viewModel.progressObservable
                .onBackpressureLatest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    notifyProgressChangedToListeners(it)

                    if (it.isCompletedAllTasks) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            retryDelayed = false
                            stopSelf()
                        }, 3_000)
                    } else if (it.isTerminatedByError && !retryDelayed) {
                        retryDelayed = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            retryDelayed = false
                            viewModel.startOrContinueUploadIfNeeded(it.appointmentId)
                        }, retryDelay)
                        // Doubled after posting, so the first retry waits MIN_RETRY_DELAY.
                        retryDelay = Math.min(MAX_RETRY_DELAY, retryDelay * 2)
                    }
                }, Timber::e)
        viewModel.compositeDisposable.add(disposable)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent
        if (intent == null) return super.onStartCommand(intent, flags, startId)
        val action = intent.action ?: return super.onStartCommand(intent, flags, startId)
        when (action) {
            ACTION_START -> {
                // A missing extra gives appointment id 0.
                val appointmentId = intent.getLongExtra(ARG_APPOINTMENT_ID, 0)
                retryDelayed = false
                viewModel.startOrContinueUploadIfNeeded(appointmentId)
                return Service.START_STICKY
            }
            else -> {
                return super.onStartCommand(intent, flags, startId)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {

        // Sent after a delay because the handler only has a reply Messenger once the client sends
        // MSG_BIND through the returned binder; sending right away would reach no one.
        if (viewModel.progressObservable.value != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                viewModel.progressObservable.value?.let { progressInfo ->
                    notifyProgressChangedToListeners(progressInfo)
                }
            }, 2000)
        }

        return activityMessageReceiver.binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Forget the client so later progress updates are not sent to it.
        activityHandler.clear()
        return super.onUnbind(intent)
    }

    private fun notifyProgressChangedToListeners(progress: InspectionUploadProgressInfo) {
        // The progress object travels as the message's obj. The message goes out through the
        // client's Messenger, not to activityHandler itself.
        val message = Message.obtain(activityHandler, ServiceMessagesHandler.MSG_UPLOAD_PROGRESS, progress)
        activityHandler.sendMessageToActivity(message)
        // Called on every update, so the service stays in the foreground and the notification with
        // NOTIFICATION_ID shows the latest progress.
        startForeground(NOTIFICATION_ID, this@InspectionUploadService.notificationsManager.createUploadProgressNotification(this, progress))
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.disposeObservers()
    }

}
