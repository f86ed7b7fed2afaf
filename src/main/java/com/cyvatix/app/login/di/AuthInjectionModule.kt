/*
 * Registers the login feature's Kodein bindings: the API, converter, gateway and interactor are
 * providers, so each lookup builds a new object, and Retrofit must be bound by the container that
 * imports this module.
 */
package com.cyvatix.app.login.di

import com.cyvatix.app.login.domain.LoginInteractor
import com.cyvatix.app.login.gateway.AuthApi
import com.cyvatix.app.login.gateway.AuthConverter
import com.cyvatix.app.login.gateway.AuthRestGateway
import com.cyvatix.app.login.ui.LoginViewModel
import com.cyvatix.app.login.ui.LoginViewModelArgs
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import retrofit2.Retrofit

object AuthInjectionModule {

    /**
     * The module is named after this object's class; the view model is bound as a factory, so each
     * lookup must supply a LoginViewModelArgs.
     */
    val module = Kodein.Module(this::class.java.name) {

        // Bind Api classes
        bind<AuthApi>() with provider { instance<Retrofit>().create(AuthApi::class.java) }

        // Bind Converter classes
        bind<AuthConverter>() with provider { AuthConverter() }

        // Bind Gateway classes
        bind<AuthRestGateway>() with provider { AuthRestGateway(instance(), instance()) }

        // Bind Interactor classes
        bind<LoginInteractor>() with provider { LoginInteractor(instance(), instance(), instance()) }

        // Bind View Models
        bind<LoginViewModel>() with factory { args: LoginViewModelArgs -> LoginViewModel(instance(), args) }
    }
}
