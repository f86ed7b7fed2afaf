/*
 * Loads one inspection appointment and the form sections for an inspection type. It marks which
 * sections are completed and which one is selected, then exposes the appointment, the sections and
 * a loading flag as Flowables. The loads run on the io scheduler and push into BehaviorProcessors,
 * so a view that subscribes later still gets the latest value. Sections appear only after
 * loadSections is called. Each call adds a subscription to the shared CompositeDisposable, which
 * onCleared disposes.
 */
package com.cyvatix.app.inspection.ui.sections

import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.inspection.domain.InspectionInteractor
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class InspectionFormViewModel(
    private val interactor: InspectionInteractor,
    private val args: InspectionFormViewModelArgs
) : ViewModel() {

    /**
     * BehaviorProcessors replay their latest value to each new subscriber, so a view recreated
     * after the loads finished still receives the loading flag, appointment and sections.
     */
    private val loadingState = BehaviorProcessor.create<Boolean>()
    private val appointmentObservable = BehaviorProcessor.create<Appointment>()
    private val sectionsObservable = BehaviorProcessor.create<List<InspectionSection>>()

    /**
     * Collects the appointment load and every loadSections subscription; all of them stay alive
     * until onCleared.
     */
    private var compositeDisposable = CompositeDisposable()

    private var appointment: Appointment? = null

    init {
        // Set before either load starts. A sections list passing through listenToSectionsChanges,
        // or a failed sections load, sets it back to false.
        loadingState.onNext(true)
        compositeDisposable.add(interactor.loadInspection(args.appointmentId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                appointment = it
                appointmentObservable.onNext(it)
            }, Timber::e))
    }

    /** Runs each time the sections screen's view is created, so the marks follow the stored values. */
    fun loadSections() {
        compositeDisposable.add(interactor.loadSections(args.inspectionType)
            .flatMap { sections ->
                // A section is marked completed when it has visible fields and all are filled.
                interactor.loadInspection(args.appointmentId)
                    .flatMap { interactor.loadSectionsSummary(it) }
                    .map { summaries ->
                        sections.onEach { section ->
                            section.completed = summaries.any {
                                // Example: a summary for id "A" with no error fields and one
                                // completed field marks section A completed; one error field, or
                                // no completed fields, leaves it false.
                                it.id == section.id && it.errorFields.isEmpty() && it.completedFields.isNotEmpty()
                            }
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                // Selection is recomputed on each reload, so only sections whose id equals
                // selectedSectionId are selected; with a null selectedSectionId, no section with a
                // non-null id is selected.
                it.forEach { section ->
                    section.isSelected = section.id == args.selectedSectionId
                }
                sectionsObservable.onNext(it)
            }, {
                // A failed load ends the loading state too, so the spinner doesn't stay.
                loadingState.onNext(false)
                Timber.e(it)
            }))
    }

    fun listenToAppointmentChanges(): Flowable<Appointment> {
        // onBackpressureLatest keeps only the newest pending value for a slow consumer, and
        // distinctUntilChanged drops a value equal to the one before it; the other two streams do
        // the same.
        return appointmentObservable
            .onBackpressureLatest()
            .distinctUntilChanged()
    }

    fun listenToSectionsChanges(): Flowable<List<InspectionSection>> {
        return sectionsObservable
            .onBackpressureLatest()
            .distinctUntilChanged()
            .map {
                // The extra item is built from the list size: three sections give
                // completeSection(3, false) at index 3 and a four-item result.
                val completeSection = InspectionSection.completeSection(it.size, false)
                val sections = it.toMutableList()
                sections.add(completeSection)
                // This runs inside map, so each list delivered to each subscriber emits false on
                // loadingState and ends the spinner started in init.
                loadingState.onNext(false)
                return@map sections
            }
    }

    fun listenToLoadingState(): Flowable<Boolean> {
        return loadingState
            .onBackpressureLatest()
            .distinctUntilChanged()
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any load still running, so no result handler runs after the ViewModel
        // is cleared.
        compositeDisposable.dispose()
    }

}
