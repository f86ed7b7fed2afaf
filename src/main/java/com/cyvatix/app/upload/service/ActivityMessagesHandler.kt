/*
 * Runs on the main looper, keeps the reply Messenger a client sends with MSG_BIND, and forwards
 * outgoing messages to it until MSG_UNBIND or clear() drops it.
 */
package com.cyvatix.app.upload.service

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger

class ActivityMessagesHandler : Handler(Looper.getMainLooper()) {


    companion object {
        const val MSG_BIND = 1
        const val MSG_UNBIND = 2
    }

    private var boundActivityMessenger: Messenger? = null

    fun clear() {
        boundActivityMessenger = null
    }

    fun sendMessageToActivity(msg: Message) {
        // While no client is bound this does nothing, so any message sent then is dropped.
        boundActivityMessenger?.send(msg)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_BIND -> {
                boundActivityMessenger = msg.replyTo
            }
            MSG_UNBIND -> {
                boundActivityMessenger = null
            }

        }
    }

}
