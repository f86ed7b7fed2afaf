/*
 * A Kodein module that binds PhotoStorage as a provider, so each lookup builds a new PhotoStorage
 * from the container's Context.
 */
package com.cyvatix.app.common.storage

import android.content.Context
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

object FileStorageInjectionModule {
    val module = Kodein.Module(FileStorageInjectionModule::class.java.name) {
        bind<PhotoStorage>() with provider { PhotoStorage(instance<Context>()) }
    }
}
