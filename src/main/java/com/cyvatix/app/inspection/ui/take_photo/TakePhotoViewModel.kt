/*
 * Drives the photo screen through view states and a loading flag, each published on a behavior
 * processor. On creation it chooses between taking a photo and asking for camera permission. A
 * captured picture is kept and decoded to a bitmap sized to the screen, and then the state moves
 * to preview. Saving sends the kept picture and an optional comment through the interactor, with
 * loading shown while the save runs.
 */
package com.cyvatix.app.inspection.ui.take_photo

import android.Manifest
import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.cyvatix.app.inspection.domain.InspectionInteractor
import com.cyvatix.app.tracking.logic.permissionGranted
import com.otaliastudios.cameraview.PictureResult

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

import timber.log.Timber

class TakePhotoViewModel(
    private val interactor: InspectionInteractor,
    private val args: TakePhotoViewModelArgs,
    context: Context
) : ViewModel() {
    /**
     * Starts without a value, but init always pushes one, so every subscriber receives the current
     * state.
     */
    private val viewState = BehaviorProcessor.create<TakePhotoViewState>()
    private val loadingState = BehaviorProcessor.createDefault(false)
    var pictureData: PictureResult? = null
    var bitmap: Bitmap? = null

    init {
        if (permissionGranted(context, Manifest.permission.CAMERA)) {
            setState(TakePhotoViewState.TakePhoto)
        } else {
            setState(TakePhotoViewState.RequestPermissions)
        }
    }

    fun setState(state: TakePhotoViewState) {
        viewState.onNext(state)
    }

    fun listenToStateChanges(): Flowable<TakePhotoViewState> {
        // Keeps only the newest state under backpressure and drops consecutive repeats of the same
        // state.
        return viewState.onBackpressureLatest().distinctUntilChanged()
    }

    fun listenToLoadingState(): Flowable<Boolean> {
        return loadingState.onBackpressureLatest().distinctUntilChanged()
    }

    fun savePictureAndShowPreview(result: PictureResult, screenSize: Pair<Int, Int>) {
        pictureData = result
        loadingState.onNext(true)

        Timber.d("Image size: ${result.data.size} ${result.size}")
        // Decoding is asynchronous: bitmap is set, loading cleared and preview shown only inside
        // the callback, which may pass a null bitmap.
        result.toBitmap(screenSize.first, screenSize.second) {
            bitmap = it
            Timber.d("bitmap size: ${it?.width} x ${it?.height}")
            loadingState.onNext(false)
            setState(TakePhotoViewState.PreviewPhoto)
        }
    }

    /**
     * pictureData must already be set by savePictureAndShowPreview, since it is read when this is
     * called. Loading turns on only at subscription and turns off on completion, error or
     * disposal.
     */
    fun savePhotoAndComment(comment: String?): Completable =
        interactor.savePhoto(args.appointmentId, args.sectionId, args.fieldName, args.fieldId, pictureData!!, comment)
            .doOnSubscribe {
                loadingState.onNext(true)
            }
            .doFinally {
                loadingState.onNext(false)
            }
}
