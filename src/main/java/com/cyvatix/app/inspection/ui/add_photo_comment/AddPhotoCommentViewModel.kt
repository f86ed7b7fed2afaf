/*
 * Saves the photo with an optional comment and loads its preview through InspectionInteractor from
 * fixed args, publishing a loading flag during saves.
 */
package com.cyvatix.app.inspection.ui.add_photo_comment

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.cyvatix.app.inspection.domain.InspectionInteractor

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor

class AddPhotoCommentViewModel(
    private val interactor: InspectionInteractor,
    private val args: AddPhotoCommentViewModelArgs
) : ViewModel() {

    private val loadingState = BehaviorProcessor.createDefault(false)
    var bitmap: Bitmap? = null

    /**
     * Nothing is saved until subscription; the flag turns true then and false after success, error
     * or disposal.
     */
    fun savePhotoAndComment(comment: String?): Completable {
        return interactor
            .savePhoto(args.appointmentId, args.sectionId, args.fieldName, args.fieldId, args.imageUri, args.imageFilePath, comment)
            .doOnSubscribe { loadingState.onNext(true) }
            .doFinally { loadingState.onNext(false) }
            .ignoreElement()
    }

    fun loadImagePreview(): Single<Bitmap> {
        return interactor.loadImagePreview(args.imageUri, args.imageFilePath)
    }

    fun listenToLoadingState(): Flowable<Boolean> {
        // New subscribers get the current flag at once, and repeated values are dropped.
        return loadingState.onBackpressureLatest().distinctUntilChanged()
    }
}
