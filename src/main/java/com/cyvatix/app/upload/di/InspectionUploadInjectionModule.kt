/*
 * Registers Kodein bindings that wire the inspection upload view model to an interactor, a REST
 * gateway and a Retrofit API. Each binding uses provider, so every lookup builds new objects.
 */
package com.cyvatix.app.upload.di

import com.cyvatix.app.upload.domain.InspectionUploadInteractor
import com.cyvatix.app.upload.gateway.InspectionUploadApi
import com.cyvatix.app.upload.gateway.InspectionUploadRestGateway
import com.cyvatix.app.upload.service.InspectionUploadViewModel
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import retrofit2.Retrofit

object InspectionUploadInjectionModule {

  val module = Kodein.Module(name = javaClass.name) {

    bind<InspectionUploadViewModel>() with provider {
      InspectionUploadViewModel(
        interactor = instance(),
      )
    }

    bind<InspectionUploadInteractor>() with provider {
      InspectionUploadInteractor(
        repository = instance(),
        gateway = instance(),
        storage = instance(),
      )
    }

    bind<InspectionUploadRestGateway>() with provider {
      InspectionUploadRestGateway(
        api = instance(),
        converter = instance(),
        uploadPhotosClient = instance(tag = "pre_signed_url_upload"),
      )
    }

    bind<InspectionUploadApi>() with provider {
      // Retrofit generates the interface implementation at runtime from an injected Retrofit
      // instance.
      instance<Retrofit>().create(InspectionUploadApi::class.java)
    }

  }

}
