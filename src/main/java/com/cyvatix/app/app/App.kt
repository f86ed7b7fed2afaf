/*
 * Starts the app by installing a global RxJava error handler and then building the Kodein
 * container that the rest of the app resolves its objects from. reloadDependencies can be called
 * again through IDependenciesService. Each later call closes the database from the previous
 * container, clears every binding and imports the app bindings plus AppInjectionModule again.
 */
package com.cyvatix.app.app

import android.app.Application
import android.content.ContentResolver
import com.cyvatix.app.DebugDependencies
import com.cyvatix.app.R
import com.cyvatix.app.app.di.AppInjectionModule
import com.cyvatix.app.app.di.IDependenciesService
import com.cyvatix.app.common.db.AppDb
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.net.SocketException
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.conf.ConfigurableKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.eagerSingleton
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import timber.log.Timber

class App : Application(), KodeinAware, IDependenciesService {

    override val kodein = ConfigurableKodein()

    var initedDependencies = false

    override fun onCreate() {
        super.onCreate()
        setupErrorHandlers()

        // The Rx handler is installed first so that errors raised while the container is built are
        // logged.
        reloadDependencies()

        DebugDependencies.initOnAppCreateDependencies(this)
    }

    private fun setupErrorHandlers() {
        // Undeliverable Rx errors are only logged
        RxJavaPlugins.setErrorHandler { e ->
            Timber.e(e)
            if (e is IOException || e is SocketException) {
                return@setErrorHandler
            }
            if (e is InterruptedException) {
                return@setErrorHandler
            }
        }
    }

    override fun reloadDependencies() {
        // The container has to be mutable before it can be cleared and given new imports.
        kodein.mutable = true
        // The first call has no container yet, so nothing is closed. Later calls close the old
        // database before its binding is dropped.
        if (initedDependencies) {
            try {
                val db by kodein.instance<AppDb>()
                if (db.isOpen)
                    db.close()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
        kodein.clear()
        kodein.addImport(Kodein.Module(kodein::class.java.name) {
            // Being eager, the URL string is read as soon as the container is built.
            bind<String>("API_ROOT") with eagerSingleton { getString(R.string.api_root_url) }
            bind<ContentResolver>() with singleton { contentResolver }
            bind<IDependenciesService>() with singleton { this@App}
            bind<Application>() with singleton { this@App }
        })
        kodein.addImport(AppInjectionModule.module)

        initedDependencies = true
    }
}
