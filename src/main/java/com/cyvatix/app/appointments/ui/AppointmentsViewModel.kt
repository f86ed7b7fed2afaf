/*
 * Serves the appointments list as a live stream that joins local appointments with the latest
 * search text and sort choice. applyFilter and setSort push into BehaviorProcessors, which replay
 * their latest value, so the combined stream can emit as soon as the interactor does. The
 * remaining calls forward refresh and assignment work to the interactor as Completables.
 */
package com.cyvatix.app.appointments.ui

import androidx.lifecycle.ViewModel
import com.cyvatix.app.appointments.domain.AppointmentsInteractor
import com.cyvatix.app.common.domain.Appointment
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

class AppointmentsViewModel(
    private val interactor: AppointmentsInteractor,
    private val args: AppointmentsViewModelArgs
) : ViewModel() {

    var filter: BehaviorProcessor<String> = BehaviorProcessor.createDefault("")
    /**
     * Remembers the last sort so setSort can tell a repeat tap on the same column from a new
     * column, and true means ascending.
     */
    var prevSort: Pair<AppointmentColumn, Boolean> = AppointmentColumn.Date to true
    var sortColumn: BehaviorProcessor<Pair<AppointmentColumn, Boolean>> = BehaviorProcessor.createDefault(prevSort)


    fun listenAppointmentsUpdates(): Flowable<List<Appointment>> {
        return Flowable.combineLatest(
            filter.onBackpressureLatest().distinctUntilChanged(),
            interactor.listenToLocalAppointments(args.isArchive),
            sortColumn.onBackpressureLatest().distinctUntilChanged()
        ) { filter, list, sort ->
            when {
                // A blank filter, including one made only of whitespace, skips filtering and only
                // sorts.
                filter.isNotBlank() -> list
                    .filter { it.matchesFilter(filter) }.sortedByColumn(sort)
                else -> list.sortedByColumn(sort)
            }
        }
    }

    private fun List<Appointment>.sortedByColumn(sort: Pair<AppointmentColumn, Boolean>) =
        if (sort.second) {
            sortedBy { sort.first.getSortValue(it) }
        } else {
            sortedByDescending { sort.first.getSortValue(it) }
        }

    /**
     * Each field is matched by prefix, and the extra contains check on salesManagerName also
     * matches the start of a later word, so "smi" finds "John Smith".
     */
    private fun Appointment.matchesFilter(filter: String) =
        carMake.startsWith(filter, ignoreCase = true) ||
                carModel.startsWith(filter, ignoreCase = true) ||
                vinNumber.startsWith(filter, ignoreCase = true) ||
                userPhone.startsWith(filter, ignoreCase = true) ||
                salesManagerName.startsWith(filter, ignoreCase = true) ||
                salesManagerName.contains(" $filter", ignoreCase = true)


    fun refreshAppointments(): Completable =
        interactor.refreshLocalAppointmentsFromRemote(null)

    fun refreshFormFields(forceReload: Boolean): Completable = interactor.loadInspectionsFormFields(forceReload)

    fun assignAppointment(appointment: Appointment): Completable =
        interactor.assignInspection(appointment)

    fun refreshAppointmentDetails(appointment: Appointment): Completable =
        interactor.refreshInspectionFromServer(appointment.appointmentId)

    fun applyFilter(search: String) {
        filter.onNext(search)
    }

    fun setSort(sort: AppointmentColumn) {
        // For example, with Date ascending, a tap on Date gives Date descending, and a tap on
        // another column starts it ascending.
        prevSort = if (sort == prevSort.first) prevSort.copy(second = !prevSort.second) else sort to true
        sortColumn.onNext(prevSort)
    }
}
