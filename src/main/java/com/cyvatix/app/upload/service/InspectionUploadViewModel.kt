package com.cyvatix.app.upload.service

import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.upload.domain.InspectionUploadInteractor
import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers

/**
 * Uploads one inspection at a time as a state machine driven by the appointment's status. Each
 * step runs through executeAndHandleResult, which stores the next status and calls resumeUpload
 * again. When the chain reaches DELETED, the next queued appointment is picked up.
 */
internal class InspectionUploadViewModel(
    private val interactor: InspectionUploadInteractor
) : ViewModel() {

    /**
     * Every state change is pushed here as a full InspectionUploadProgressInfo snapshot. Being a
     * BehaviorProcessor, it replays the latest snapshot to any new subscriber.
     */
    val progressObservable: BehaviorProcessor<InspectionUploadProgressInfo> = BehaviorProcessor.create()

    /**
     * Holds the load, step and queue subscriptions. After disposeObservers disposes it, any
     * disposable added later is disposed at once.
     */
    val compositeDisposable = CompositeDisposable()

    /**
     * Starts true, so a snapshot taken before any upload reports all tasks done. It is set false
     * when a new appointment is loaded, and true again when the queue lookup comes back empty or
     * fails.
     */
    private var isFinishedAllTasks = true

    /**
     * Non-null while an upload runs or after it stopped on error. startOrContinueUploadIfNeeded
     * loads a new appointment only when this is null, and the NEW, ASSIGNED and DELETED branches
     * clear it.
     */
    private var currentAppointment: Appointment? = null
    private var isFormSent = false
    private var uploadedPhotos = 0
    private var totalPhotos = 0
    private var isFormCompletionSent = false
    private var isCacheCleared = false
    private var isError = false
    private var lastErrorMessage: String? = null
    private var lastError: Throwable? = null

    /**
     * Clears the step flags and the error but keeps the photo counts and isFinishedAllTasks.
     * Branches that need fresh counts set them after calling this.
     */
    private fun resetProgress() {
        isFormSent = false
        isFormCompletionSent = false
        isCacheCleared = false
        isError = false
        lastErrorMessage = null
        lastError = null
    }

    /**
     * With no appointment held, it loads the active appointment, falls back to the archived one,
     * and resumes from the stored status. If one is already held, it retries only for the same id
     * after an error; any other call does nothing.
     */
    fun startOrContinueUploadIfNeeded(appointmentId: Long) {
        val existingInspection = currentAppointment

        if (existingInspection == null) {
            isFinishedAllTasks = false
            resetProgress()
            val disposable = interactor.getAppointment(appointmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .switchIfEmpty(Maybe.defer { interactor.getArchivedAppointment(appointmentId) })
                .doOnEvent { appointment, error ->
                    if (appointment == null && error == null) {
                        // Neither lookup found the appointment: doOnEvent sees (null, null) only
                        // on an empty result. The inspection is then reported as fully sent and
                        // the queue moves on.
                        isFormSent = true
                        // Real counts from an earlier run are kept. Only when a count is zero is
                        // the bar filled as 50 of 50.
                        if (totalPhotos == 0 || uploadedPhotos == 0) {
                            totalPhotos = MAX_PHOTOS
                            uploadedPhotos = MAX_PHOTOS
                        }
                        isFormCompletionSent = true
                        isCacheCleared = true
                        uploadNextAppointmentIfNeeded()
                    }
                }
                .subscribe(
                    { appointment ->
                        currentAppointment = appointment
                        // currentAppointment is set before resuming so that snapshots and
                        // Crashlytics keys carry its id.
                        resumeUpload(appointment)
                    },
                    { error -> handleUploadError(error, "Couldn't load the inspection to upload") }
                )

            this.compositeDisposable.add(disposable)

        } else if (existingInspection.appointmentId == appointmentId && isError) {
            // Clearing the error and publishing before the step reruns lets subscribers leave the
            // error state first.
            resetProgress()
            notifyProgressChanged()
            resumeUpload(existingInspection)
        }
    }

    /**
     * Marks the run as stopped by an error and attaches the current progress as Crashlytics custom
     * keys, so a recorded exception carries it. It then publishes the snapshot. A null error, as
     * in the status messages from resumeUpload, is published but not recorded.
     */
    private fun handleUploadError(error: Throwable?, message: String) {
        isError = true
        lastErrorMessage = message
        lastError = error
        Firebase.crashlytics.setCustomKeys {
            currentAppointment?.apply { key("appointment_id", appointmentId) }
            key("form_sent", isFormSent)
            key("uploaded_photos", uploadedPhotos)
            key("total_photos", totalPhotos)
            key("form_completion_sent", isFormCompletionSent)
            key("is_cache_cleared", isCacheCleared)
        }
        error?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        notifyProgressChanged()
    }

    private fun resumeUpload(appointment: Appointment) {
        // Each branch sets the flags to match how far the inspection got, then runs that status's
        // step. On success the step saves the next status and returns here, in the order
        // UPLOADING_FORM, UPLOADING_PHOTOS, SENDING_COMPLETION, CLEARING_CACHE, DELETED.
        when (appointment.status) {
            InspectionStatus.NEW -> {
                resetProgress()
                // Clearing the appointment means a later start call loads it again instead of
                // being ignored. It also means the Crashlytics keys written next have no
                // appointment_id.
                currentAppointment = null
                handleUploadError(null, "This inspection didn't start yet. Nothing to send")
            }
            InspectionStatus.ASSIGNED -> {
                resetProgress()
                totalPhotos = MAX_PHOTOS
                uploadedPhotos = 0
                currentAppointment = null
                handleUploadError(null,"This inspection wan't completed yet. Tap 'Send now' to begin upload")
            }
            InspectionStatus.UPLOADING_FORM -> {
                resetProgress()
                totalPhotos = MAX_PHOTOS
                uploadedPhotos = 0
                uploadFormFields(appointment)
            }
            InspectionStatus.UPLOADING_PHOTOS -> {
                // Progress shows 0 of 50 until uploadPhotos reads the real photo list.
                resetProgress()
                totalPhotos = MAX_PHOTOS
                uploadedPhotos = 0
                isFormSent = true
                uploadPhotos(appointment)

            }
            InspectionStatus.SENDING_COMPLETION -> {
                resetProgress()
                isFormSent = true
                // When this status is reached in the same run, the counts from the photo step
                // remain. After a fresh load they are zero, so the bar shows 50 of 50.
                if (totalPhotos == 0 || uploadedPhotos == 0) {
                    totalPhotos = MAX_PHOTOS
                    uploadedPhotos = MAX_PHOTOS
                }
                sendInspectionCompleted(appointment)
            }
            InspectionStatus.CLEARING_CACHE -> {
                isFormSent = true
                if (totalPhotos == 0 || uploadedPhotos == 0) {
                    totalPhotos = MAX_PHOTOS
                    uploadedPhotos = MAX_PHOTOS
                }
                isFormCompletionSent = true
                isCacheCleared = false
                deleteCache(appointment)
            }
            InspectionStatus.DELETED -> {
                isFormSent = true
                if (totalPhotos == 0 || uploadedPhotos == 0) {
                    totalPhotos = MAX_PHOTOS
                    uploadedPhotos = MAX_PHOTOS
                }
                isFormCompletionSent = true
                isCacheCleared = true
                // Lets the next appointment in the queue start.
                currentAppointment = null
                // currentAppointment is already null here, so the queue's next id passes the null
                // check in startOrContinueUploadIfNeeded.
                uploadNextAppointmentIfNeeded()
            }
        }
    }

    private fun uploadFormFields(appointment: Appointment) {
        val completable = interactor.uploadFormFields(appointment)
        // On success, UPLOADING_PHOTOS is stored and the photo step starts.
        executeAndHandleResult(completable, appointment, InspectionStatus.UPLOADING_PHOTOS)
    }

    private fun sendInspectionCompleted(appointment: Appointment) {
        val completable = interactor.sendInspectionCompleted(appointment)
        executeAndHandleResult(completable, appointment, InspectionStatus.CLEARING_CACHE)
    }

    private fun uploadPhotos(appointment: Appointment) {
        val uploadPhotosTask = interactor.getAttachedInspectionPhotos(appointment.appointmentId)
            .flatMapCompletable { photos ->
                val toUpload = photos.filter { !it.isUploaded }
                // Counts come from the full attached list. For example, 12 photos with 4 already
                // uploaded publishes 4 of 12, and each later upload adds one.
                totalPhotos = photos.size
                uploadedPhotos = (totalPhotos - toUpload.size)

                notifyProgressChanged()

                // concatMapCompletable sends photos one at a time in list order. The first failure
                // stops the remaining uploads and goes to the error handler.
                Observable.fromIterable(toUpload)
                    .concatMapCompletable { photo -> uploadPhoto(appointment, photo) }
                    .subscribeOn(Schedulers.io())
            }

        executeAndHandleResult(uploadPhotosTask, appointment, InspectionStatus.SENDING_COMPLETION)
    }

    /**
     * The photo is flagged and saved only after the upload succeeds. The counter rises only after
     * the save completes, so a failed save leaves the count unchanged.
     */
    private fun uploadPhoto(appointment: Appointment, photo: Photo): Completable {
        return interactor.uploadPhoto(appointment, photo)
            .andThen(Completable.defer {
                photo.isUploaded = true
                interactor.savePhoto(appointment, photo)
            })
            .andThen(Completable.fromCallable {
                uploadedPhotos++
                notifyProgressChanged()
            })
    }

    /**
     * Maps the next queued appointment to its id, with -1 for an empty result. Either an empty
     * queue or a lookup error ends the run with isFinishedAllTasks true.
     */
    private fun uploadNextAppointmentIfNeeded() {
        val disposable = interactor.getAppointmentForSend()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { appointment -> appointment.appointmentId }
            .toSingle(-1L)
            .subscribe(
                { appointmentId ->
                    if (appointmentId == -1L) {
                        isFinishedAllTasks = true
                        notifyProgressChanged()
                    } else {
                        // This re-enters the start method, which loads the appointment because
                        // currentAppointment was cleared before this point.
                        startOrContinueUploadIfNeeded(appointmentId)
                    }
                },
                {
                    isFinishedAllTasks = true
                    notifyProgressChanged()
                }
            )

        compositeDisposable.add(disposable)
    }

    private fun deleteCache(appointment: Appointment) {
        val completable = interactor.deleteCache(appointment)
        // With DELETED as the success status, executeAndHandleResult archives the appointment
        // instead of updating its status.
        executeAndHandleResult(completable, appointment, InspectionStatus.DELETED)
    }

    fun disposeObservers() {
        // Disposing stops every running step and queue lookup. Anything added afterwards is
        // disposed immediately.
        compositeDisposable.dispose()
    }

    private fun notifyProgressChanged() {
        progressObservable.onNext(
            InspectionUploadProgressInfo(
                appointmentId = currentAppointment?.appointmentId ?: 0,
                inspectionFormSent = isFormSent,
                inspectionPhotosSent = uploadedPhotos,
                inspectionPhotosTotal = totalPhotos,
                inspectionValidationSent = isFormCompletionSent,
                inspectionCacheCleared = isCacheCleared,
                error = lastError,
                errorMessage = lastErrorMessage,
                isTerminatedByError = isError,
                isCompletedAllTasks = isFinishedAllTasks
            )
        )
    }

    /**
     * Runs a step, then sets the status in memory and persists it: archiving for DELETED, a status
     * update otherwise. On success it publishes progress and re-enters resumeUpload with the new
     * status. A failure in either the step or the save goes to handleUploadError. Its message is
     * the ApiError's error text or the exception message, with "No internet connection" when those
     * are null.
     */
    private fun executeAndHandleResult(
        source: Completable,
        appointment: Appointment,
        successStatus: InspectionStatus
    ) {
        source.andThen(Completable.defer {
            appointment.status = successStatus
            if (successStatus == InspectionStatus.DELETED) {
                interactor.archiveAppointment(appointment)
            } else {
                interactor.updateInspectionStatus(appointment)
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    notifyProgressChanged()
                    resumeUpload(appointment)
                },
                { error ->
                    handleUploadError(
                        error, when (error) {
                            is ApiError.InvalidRequest -> error.error ?: "No internet connection"
                            is ApiError.NetworkError -> error.error ?: "No internet connection"
                            else -> error.message ?: "No internet connection"
                        }
                    )
                }
            )
            .also { compositeDisposable.add(it) }
    }

    private companion object {
        // Placeholder photo count used for progress when the real count is unknown
        const val MAX_PHOTOS = 50
    }
}
