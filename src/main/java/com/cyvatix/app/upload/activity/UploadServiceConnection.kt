/*
 * Connects the activity to the upload service through Messengers. On connection, it registers with
 * MSG_BIND, sending its id and a reply Messenger. The service's replies then reach
 * receiverHandler. endCommunication sends MSG_UNBIND with the same id.
 */
package com.cyvatix.app.upload.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.cyvatix.app.upload.service.ActivityMessagesHandler

class UploadServiceConnection(private val activityUniqueId: Int) : ServiceConnection {

    private var serviceMessageSender: Messenger? = null
    val receiverHandler = ServiceMessagesHandler()
    private val serviceMessageReceiver = Messenger(receiverHandler)

    override fun onServiceDisconnected(name: ComponentName) {
        // After a disconnect, endCommunication finds no sender and sends nothing.
        serviceMessageSender = null
    }

    override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
        serviceMessageSender = Messenger(serviceBinder)
        startCommunication()
    }

    // registers this client with the service
    private fun startCommunication() {
        val message: Message = Message.obtain()
        message.what = ActivityMessagesHandler.MSG_BIND
        // The service uses replyTo to send progress back to receiverHandler on the main thread.
        message.replyTo = serviceMessageReceiver //our received messages
        // The service uses this id to match the later MSG_UNBIND to this registration.
        message.arg1 = activityUniqueId // our identification

        serviceMessageSender?.send(message)
    }

    // unregisters this client from the service
    fun endCommunication() {
        val message: Message = Message.obtain()
        message.what = ActivityMessagesHandler.MSG_UNBIND
        message.arg1 = activityUniqueId
        serviceMessageSender?.send(message)
    }
}
