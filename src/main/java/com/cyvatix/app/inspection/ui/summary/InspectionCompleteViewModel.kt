/*
 * Loads the appointment for the given id once at construction and republishes it through a
 * BehaviorSubject, so late subscribers still get the latest value. prepareInspectionForUpload
 * needs that load to have finished and otherwise fails with InvalidRequest.
 * checkInspectionCompleteness turns each emitted appointment into the sections that still have
 * error fields.
 */
package com.cyvatix.app.inspection.ui.summary

import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.inspection.domain.InspectionInteractor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class InspectionCompleteViewModel(
  private val interactor: InspectionInteractor,
  private val args: InspectionCompleteViewModelArgs
) : ViewModel() {

  private var appointment: Appointment? = null
  private val appointmentObservable = BehaviorSubject.create<Appointment>()

  private val compositeDisposable = CompositeDisposable()

  init {
    compositeDisposable.add(interactor.loadInspection(args.appointmentId)
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .subscribe({ appt ->
        appointment = appt
        appointmentObservable.onNext(appt)
      }, Timber::e))
  }

  fun prepareInspectionForUpload(): Completable {
    val appt = appointment ?: return Completable.error(ApiError.InvalidRequest("Not ready"))
    // The cached appointment is changed before the update is persisted, so it keeps UPLOADING_FORM
    // even if the returned Completable fails or is never subscribed.
    appt.status = InspectionStatus.UPLOADING_FORM
    return interactor.updateInspectionStatus(appt)
  }

  fun listenToAppointmentChanges(): Observable<Appointment> {
    return appointmentObservable
  }

  // Emits only the sections that still have fields with errors
  fun checkInspectionCompleteness(): Observable<List<InspectionSectionSummary>> {
    return appointmentObservable
      .flatMapSingle { interactor.loadSectionsSummary(it) }
      .map { it.filter { section -> section.errorFields.isNotEmpty() } }
  }

  override fun onCleared() {
    super.onCleared()
    compositeDisposable.dispose()
  }
}
