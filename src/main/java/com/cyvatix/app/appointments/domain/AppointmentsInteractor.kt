/*
 * Keeps local appointments and inspection forms in step with the server, reading through the REST
 * gateway and writing through the inspections repository. An appointment refresh first picks a
 * work appointment and saves its id to work preferences, then replaces the local list. Form fields
 * are downloaded only when forced or when the cached time, section count or field count no longer
 * holds. A successful replace stores the time and both counts in country preferences, and the
 * cache check later reads them back.
 */
package com.cyvatix.app.appointments.domain

import com.cyvatix.app.appointments.gateway.AppointmentsRestGateway
import com.cyvatix.app.common.consts.Constants
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.prefs.CountryPreferences
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.inspection.repository.InspectionsRepository
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date

class AppointmentsInteractor(
        private val gateway: AppointmentsRestGateway,
        private val repository: InspectionsRepository,
        private val prefs: CountryPreferences,
        private val workPreferences: WorkPreferences) {

    /**
     * The work appointment id is saved before the replace starts, so it stays saved even if the
     * replace fails.
     */
    fun refreshLocalAppointmentsFromRemote(filter: String?): Completable {
        return gateway.loadAppointments(filter)
                .flatMapCompletable { appointments ->
                    val firstAssigned = appointments.firstOrNull { it.status == InspectionStatus.ASSIGNED }

                    // An ASSIGNED appointment wins; otherwise the first that is neither NEW nor
                    // DELETED; otherwise -1. For statuses [NEW, DELETED, ASSIGNED] the ASSIGNED
                    // one is chosen, and for [NEW, DELETED] the id is -1.
                    val workAppointmentId: Long = if (firstAssigned == null) {
                        appointments.firstOrNull { it.status != InspectionStatus.NEW && it.status != InspectionStatus.DELETED }
                                ?.appointmentId ?: -1L
                    } else {
                        firstAssigned.appointmentId
                    }

                    workPreferences.appointmentId = workAppointmentId

                    repository.replaceAppointments(appointments)
                }
    }

    fun listenToLocalAppointments(archiveOnly: Boolean): Flowable<List<Appointment>> {
        if (archiveOnly) {
            return repository.getAllArchivedAppointments()
        }

        return repository.getAllAppointments()
    }

    fun refreshInspectionFromServer(appointmentId: Long): Completable {
        return gateway.loadAppointment(appointmentId)
                .flatMapCompletable { appointment -> repository.updateAppointmentDetails(appointment) }
    }

    fun assignInspection(appointment: Appointment): Completable {
        return gateway.assignInspection(appointment.appointmentId)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable {
                    // The caller's object changes status only after the server call succeeds, and
                    // that same object is then written; if the call fails it keeps its old status.
                    appointment.status = InspectionStatus.ASSIGNED
                    repository.updateInspectionStatus(appointment)
                }
    }

    fun loadInspectionsFormFields(forceReload: Boolean): Completable {
        val cacheValidity: Single<Boolean>
        // forceReload skips the cache check by treating the cache as invalid.
        cacheValidity = if (forceReload) {
            Single.just(false)
        } else {
            checkFormFieldsCache()
        }

        return cacheValidity
                .flatMap { cacheValid -> if (!cacheValid) gateway.loadInspectionForms() else Single.just(emptyList()) }
                .flatMapCompletable { formFields ->
                    if (formFields.isNotEmpty()) {
                        // Only a non-empty download replaces the stored forms. The pair this
                        // returns is saved as the section and field values that
                        // checkFormFieldsCache later compares with the repository totals. An empty
                        // list, whether from a valid cache or from the server, leaves both the
                        // forms and the preferences untouched.
                        repository.replaceInspectionForms(formFields)
                                .flatMapCompletable { (sections, fields) ->
                                    Completable.fromCallable {
                                        prefs.formFieldsCacheTime = Date(System.currentTimeMillis())
                                        prefs.sectionsHash = sections
                                        prefs.formFieldsHash = fields
                                        true
                                    }
                                }
                    } else {
                        Completable.fromCallable { }
                    }
                }
    }

    /**
     * Returns true only when three checks pass in order: the cache time is younger than
     * Constants.FormFieldsCacheExpiration, the repository's field total equals
     * prefs.formFieldsHash, and its section total equals prefs.sectionsHash. A failed check skips
     * the later repository queries. With no saved cache time the result is false.
     */
    private fun checkFormFieldsCache(): Single<Boolean> {
        return Single.fromCallable {
            // The cache time is valid for one day
            val isCacheValid = prefs.formFieldsCacheTime?.let { System.currentTimeMillis() < it.time + Constants.FormFieldsCacheExpiration } ?: false
            // Stale entries carry null counts because they are never compared.
            if (isCacheValid) Triple(isCacheValid, prefs.sectionsHash, prefs.formFieldsHash) else Triple(isCacheValid, null, null)
        }.flatMap { (cacheTimeValid, sectionsTotal, fieldsTotal) ->
            if (!cacheTimeValid) {
                // The first value is false here, so the next step returns false without counting
                // sections.
                Single.just(Triple(cacheTimeValid, sectionsTotal, fieldsTotal))
            } else {
                // The cache time is still valid, so compare the stored field count with the stored forms
                repository.loadTotalFormFieldsCount()
                        .flatMap { actualFieldsTotal ->
                            Single.just(Triple(actualFieldsTotal == fieldsTotal, sectionsTotal, fieldsTotal))
                        }

            }
        }.flatMap { (fieldsValid, sectionsTotal, _) ->
            if (!fieldsValid) {
                Single.just(fieldsValid)
            } else {
                // The fields are still valid, so compare the stored section count with the stored forms
                repository.loadTotalSectionsCount()
                        .flatMap { actualSectionsTotal ->
                            Single.just(actualSectionsTotal == sectionsTotal)
                        }

            }
        }
    }
}
