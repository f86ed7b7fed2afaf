/*
 * Registers with Kodein one private SharedPreferences file per tag ("user", "country", "settings",
 * "gps", "work"), plus the preference wrappers built on them. Each wrapper gets its file by asking
 * for the SharedPreferences under its tag. The Context binding must be supplied by another module
 * imported into the same container.
 */
package com.cyvatix.app.common.prefs.di

import android.content.Context
import android.content.SharedPreferences
import com.cyvatix.app.common.prefs.AppSettings
import com.cyvatix.app.common.prefs.CountryPreferences
import com.cyvatix.app.common.prefs.GpsPreferences
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.common.prefs.WorkPreferences
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.eagerSingleton
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

object PreferencesInjectionModule {
    val module = Kodein.Module(name = PreferencesInjectionModule.javaClass.name) {
            // Provider bindings run their block on every request, and Android caches
            // SharedPreferences by name, so repeated lookups of one tag reach the same file.
            bind<SharedPreferences>(tag = "user") with provider {
                instance<Context>().getSharedPreferences("user", Context.MODE_PRIVATE)
            }

            bind<UserPreferences>() with provider {
                // The second, untagged argument is resolved purely by its parameter type.
                UserPreferences(
                    instance(tag = "user"),
                    instance()
                )
            }

            bind<SharedPreferences>(tag = "country") with provider {
                instance<Context>().getSharedPreferences("country", Context.MODE_PRIVATE)
            }

            bind<CountryPreferences>() with provider {
                CountryPreferences(
                    instance(tag = "country")
                )
            }

            bind<SharedPreferences>(tag = "settings") with provider {
                instance<Context>().getSharedPreferences("settings", Context.MODE_PRIVATE)
            }

            // Unlike the other wrappers, this is created once when the container is built, so
            // Context and the "settings" binding must be resolvable by then.
            bind<AppSettings>() with eagerSingleton {
                AppSettings(
                    instance(tag = "settings")
                )
            }

            bind<SharedPreferences>(tag = "gps") with provider {
                instance<Context>().getSharedPreferences("gps", Context.MODE_PRIVATE)
            }

            bind<SharedPreferences>(tag = "work") with provider {
                instance<Context>().getSharedPreferences("work", Context.MODE_PRIVATE)
            }

            bind<GpsPreferences>() with provider {
                GpsPreferences(
                    instance(tag = "gps")
                )
            }

            bind<WorkPreferences>() with provider {
                WorkPreferences(
                    instance(tag = "work")
                )
            }
        }
}
