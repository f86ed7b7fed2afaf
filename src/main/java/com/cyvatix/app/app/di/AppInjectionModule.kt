/*
 * Builds the app's whole dependency graph as one Kodein module. It first imports the
 * infrastructure modules (API, preferences, database, file storage) and then each feature module,
 * so that the feature bindings can resolve the shared services.
 */
package com.cyvatix.app.app.di

import com.cyvatix.app.appointments.di.AppointmentsInjectionModule
import com.cyvatix.app.common.api.ApiInjectionModule
import com.cyvatix.app.common.db.DatabaseInjectionModule
import com.cyvatix.app.common.prefs.di.PreferencesInjectionModule
import com.cyvatix.app.common.storage.FileStorageInjectionModule
import com.cyvatix.app.inspection.di.InspectionInjectionModule
import com.cyvatix.app.login.di.AuthInjectionModule
import com.cyvatix.app.settings.di.SettingsInjectionModule
import com.cyvatix.app.splash.di.SplashInjectionModule
import com.cyvatix.app.tracking.di.TrackingInjectionModule
import com.cyvatix.app.upload.di.InspectionUploadInjectionModule

import org.kodein.di.Kodein

/**
 * Entry point of the Dependency Injection system.
 * This module imports all the different feature modules and any other external reference.
 */
object AppInjectionModule {

    /**
     * The module is named after this object's fully qualified class name. By default Kodein throws
     * if a binding is declared twice without override enabled, so each type should be bound in
     * only one imported module.
     */
    val module = Kodein.Module(AppInjectionModule::class.java.name) {
        // ----- External modules -----
        import(ApiInjectionModule.module)
        import(PreferencesInjectionModule.module)
        import(DatabaseInjectionModule.module)
        import(FileStorageInjectionModule.module)

        // ----- App modules ------
        import(SettingsInjectionModule.module)
        import(SplashInjectionModule.module)
        import(InspectionInjectionModule.module)
        import(AppointmentsInjectionModule.module)
        import(AuthInjectionModule.module)
        import(InspectionUploadInjectionModule.module)
        import(TrackingInjectionModule.module)
    }
}
