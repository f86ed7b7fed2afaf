/*
 * Binds the appointments feature. The view model is built from a caller-supplied argument object,
 * the interactor from four injected dependencies, and the API from the shared Retrofit instance.
 */
package com.cyvatix.app.appointments.di

import com.cyvatix.app.appointments.domain.AppointmentsInteractor
import com.cyvatix.app.appointments.gateway.AppointmentsApi
import com.cyvatix.app.appointments.ui.AppointmentsViewModel
import com.cyvatix.app.appointments.ui.AppointmentsViewModelArgs

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

import retrofit2.Retrofit

object AppointmentsInjectionModule {

    /**
     * Provider and factory bindings create a new object on every retrieval, so none of these are
     * cached.
     */
    val module = Kodein.Module(AppointmentsInjectionModule::class.java.name) {

        // ----- ViewModels -----

        bind<AppointmentsViewModel>() with factory { args: AppointmentsViewModelArgs ->
            AppointmentsViewModel(instance(), args)
        }

        // ----- Domain -----

        bind<AppointmentsInteractor>() with provider {
            // Each instance() call is resolved by its parameter's type and needs a binding in an
            // imported module.
            AppointmentsInteractor(instance(), instance(), instance(), instance())
        }

        // ----- Gateway -----

        bind<AppointmentsApi>() with provider { instance<Retrofit>().create(AppointmentsApi::class.java) }
    }
}
