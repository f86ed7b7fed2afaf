/*
 * Registers how the settings view model and interactor are built, as a named Kodein module. Both
 * bindings are providers, so each request builds a new object.
 */
package com.cyvatix.app.settings.di

import com.cyvatix.app.settings.domain.SettingsInteractor
import com.cyvatix.app.settings.ui.SettingsViewModel
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

object SettingsInjectionModule {
    val module = Kodein.Module(name = SettingsInjectionModule::class.java.name) {

        bind<SettingsViewModel>() with provider {
            SettingsViewModel(instance())
        }

        bind<SettingsInteractor>() with provider {
            // Each instance() is resolved by the type of the constructor parameter in that
            // position, so all six types need bindings in the container.
            SettingsInteractor(
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance())
        }
    }
}
