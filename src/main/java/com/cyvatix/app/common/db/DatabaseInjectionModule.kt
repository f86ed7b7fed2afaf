/*
 * Registers the app database with Kodein as a singleton, so every AppDb injection shares one Room
 * instance built from the injected Context.
 */
package com.cyvatix.app.common.db

import android.content.Context
import androidx.room.Room

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

object DatabaseInjectionModule {

    val module = Kodein.Module(javaClass.name) {
        bind<AppDb>() with singleton {
            // A schema version change without a matching migration wipes the stored data.
            Room.databaseBuilder(
                instance<Context>(),
                AppDb::class.java,
                AppDb.DATABASE_NAME
            ).fallbackToDestructiveMigration().build()
        }
    }
}
