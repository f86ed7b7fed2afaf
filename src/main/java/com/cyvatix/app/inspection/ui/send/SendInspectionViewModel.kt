/*
 * Turns upload-service messages into a progress stream for the send screen, using a connection
 * created lazily from the activity's unique id.
 */
package com.cyvatix.app.inspection.ui.send

import androidx.lifecycle.ViewModel
import com.cyvatix.app.inspection.domain.InspectionInteractor
import com.cyvatix.app.upload.activity.UploadServiceConnection
import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo
import io.reactivex.Flowable

class SendInspectionViewModel(val interactor: InspectionInteractor, val args: SendInspectionViewModelArgs):ViewModel() {
    val serviceConnection by lazy {
        UploadServiceConnection(args.uniqueActivityId)
    }

    fun subscribeForUploadProgressChanges(): Flowable<InspectionUploadProgressInfo> {
        return serviceConnection.receiverHandler.getMessagesObservable()
                .onBackpressureLatest()
                .distinctUntilChanged()
    }
}
