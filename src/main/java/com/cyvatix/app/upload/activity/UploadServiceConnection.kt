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
        serviceMessageSender = null
    }

    override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
        serviceMessageSender = Messenger(serviceBinder)
        startCommunication()
    }

    // registers this client with the service
    private fun startCommunication() {
        val msgD: Message = Message.obtain()
        // The value 1 registers and 2 unregisters. replyTo lets the service send progress back to
        // receiverHandler.
        msgD.what = ActivityMessagesHandler.MSG_BIND
        msgD.replyTo = serviceMessageReceiver //our received messages
        msgD.arg1 = activityUniqueId // our identification

        // The message is not sent if the service has disconnected.
        serviceMessageSender?.send(msgD)
    }

    // unregisters this client from the service
    fun endCommunication() {
        val msgD: Message = Message.obtain()
        msgD.what = ActivityMessagesHandler.MSG_UNBIND
        // The same activityUniqueId as in registration, so the service can match this client.
        msgD.arg1 = activityUniqueId
        serviceMessageSender?.send(msgD)
    }
}
