/*
 * Runs on the main looper and passes upload-progress messages from the service on to subscribers
 * of a PublishProcessor.
 */
package com.cyvatix.app.upload.activity

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo

import io.reactivex.processors.PublishProcessor

class ServiceMessagesHandler : Handler(Looper.getMainLooper()) {

    private val messagesObservable: PublishProcessor<InspectionUploadProgressInfo> = PublishProcessor.create()
    fun getMessagesObservable(): PublishProcessor<InspectionUploadProgressInfo> {
        return messagesObservable
    }
    override fun handleMessage(msg: Message) {
        // Messages with any other code, or whose obj is not an InspectionUploadProgressInfo, are
        // dropped. Only current subscribers receive each item.
        if (msg.what == MSG_UPLOAD_PROGRESS) {
            val info = msg.obj as? InspectionUploadProgressInfo ?: return
            messagesObservable.onNext(info)
        }
    }

    companion object {
        const val MSG_UPLOAD_PROGRESS = 5
    }
}
