/*
 * Declares the tracking feature's Kodein bindings. Singleton bindings build the database, location
 * manager and analytics manager once per container, while provider bindings build a new object on
 * every lookup. Context, Retrofit and the preference objects must be bound in the same container.
 * Each lambda runs only when its type is resolved, so binding order here does not matter.
 */
package com.cyvatix.app.tracking.di

import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.room.Room
import com.cyvatix.app.common.notifications.NotificationsManager
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.tracking.analytics.AnalyticsManager
import com.cyvatix.app.tracking.gateway.TrackingApi
import com.cyvatix.app.tracking.logic.ToggleGpsInteractor
import com.cyvatix.app.tracking.logic.TrackingProvider
import com.cyvatix.app.tracking.logic.TrackingStorageInteractor
import com.cyvatix.app.tracking.repository.TrackingConverter
import com.cyvatix.app.tracking.repository.TrackingDB
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

object TrackingInjectionModule {

    val module = Kodein.Module(TrackingInjectionModule.javaClass.name) {
        bind<TrackingDB>() with singleton {
            // If the schema version changes and no migration is given, Room drops and recreates
            // the tables, losing stored tracking data.
            Room.databaseBuilder(instance<Context>(), TrackingDB::class.java, TrackingDB.DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }
        bind<LocationManager>() with singleton {
            // The !! throws at first lookup if no LocationManager is returned.
            ContextCompat.getSystemService(instance<Context>(), LocationManager::class.java)!!
        }
        bind<AnalyticsManager>() with singleton {
            // TrackingApi is a provider binding, but this singleton keeps the one instance
            // resolved when it was built.
            AnalyticsManager(instance<TrackingApi>())
        }
        bind<TrackingProvider>() with provider {
            TrackingProvider(instance<Context>())
        }
        bind<TrackingApi>() with provider {
            instance<Retrofit>().create(TrackingApi::class.java)
        }
        bind<TrackingConverter>() with provider {
            TrackingConverter(instance<UserPreferences>(), instance<WorkPreferences>())
        }
        bind<TrackingStorageInteractor>() with provider {
            // Each lookup gets a fresh converter but the shared singleton database.
            TrackingStorageInteractor(
                instance<TrackingDB>(),
                instance<TrackingConverter>(),
                instance<UserPreferences>(),
                instance<TrackingApi>()
            )
        }
        bind<ToggleGpsInteractor>() with provider {
            ToggleGpsInteractor(instance<Context>())
        }
        bind<NotificationsManager>() with provider {
            NotificationsManager(instance<Context>())
        }
    }
}
