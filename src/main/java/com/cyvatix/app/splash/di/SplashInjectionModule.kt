/*
 * Registers the splash screen's Kodein bindings: the view model is built from an interactor, and
 * the interactor from user preferences, the auth gateway and network tools resolved elsewhere in
 * the container.
 */
package com.cyvatix.app.splash.di

import com.cyvatix.app.common.api.NetworkTools
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.login.gateway.AuthRestGateway
import com.cyvatix.app.splash.domain.SplashInteractor
import com.cyvatix.app.splash.ui.SplashViewModel
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

object SplashInjectionModule {

    val module = Kodein.Module(SplashInjectionModule::class.java.name) {

        // provider builds a new instance on every resolve, so each view model gets its own new
        // interactor.
        bind<SplashViewModel>() with provider {
            SplashViewModel(instance<SplashInteractor>())
        }

        bind<SplashInteractor>() with provider {
            SplashInteractor(
                instance<UserPreferences>(),
                instance<AuthRestGateway>(),
                instance<NetworkTools>()
            )
        }
    }
}
