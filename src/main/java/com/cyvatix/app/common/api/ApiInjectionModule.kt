/*
 * Registers the app's networking singletons in a Kodein module. A lenient Gson with a custom
 * FieldValue adapter feeds Retrofit's converter, and Retrofit sends calls through the main
 * OkHttpClient, which takes its cookie jar and interceptors from the same container. Singletons
 * are built lazily on first lookup, so declaration order does not matter, but a String tagged
 * "API_ROOT" must be bound in the container. A second, tagged client serves pre-signed uploads
 * outside the main pipeline.
 */
package com.cyvatix.app.common.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.cyvatix.app.DebugDependencies
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValueTypeAdapter
import java.util.concurrent.TimeUnit
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiInjectionModule {

    private const val timeoutDurationSeconds = 30L
    /**
     * callTimeout covers a whole call, so with this value an upload may run up to 300 s overall,
     * while each read or write still fails after 30 s of inactivity.
     */
    private const val uploadTimeoutDurationSeconds = 300L

    val module = Kodein.Module(ApiInjectionModule::class.java.name) {
        bind<Gson>() with singleton {
            GsonBuilder()
                .setLenient()
                .registerTypeAdapter(FieldValue::class.java, FieldValueTypeAdapter())
                .create()
        }

        bind<Retrofit>() with singleton {
            Retrofit.Builder()
                .baseUrl(instance<String>("API_ROOT"))
                .client(instance<OkHttpClient>())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(instance()))
                .build()
        }

        bind<CookieJar>() with singleton { PrefsCookieJar(instance(), instance("API_ROOT")) }

        bind<OkHttpClient>() with singleton {
            // Application interceptors run in the order they are added, so HeaderInterceptor sees
            // each request before HttpStatusesInterceptor, and any interceptors added by
            // DebugDependencies are attached after these two.
            OkHttpClient.Builder()
                .cookieJar(instance())
                .callTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(HttpStatusesInterceptor(instance()))
                .apply { DebugDependencies.addOkHttpInterceptors(this) }
                .build()
        }

        // Separate client for pre-signed URL uploads, with a longer overall call timeout
        bind<OkHttpClient>("pre_signed_url_upload") with singleton {
            // This builder sets no cookie jar and no interceptors, so uploads carry no stored
            // cookies and skip both interceptors of the main client.
            OkHttpClient.Builder()
                .callTimeout(uploadTimeoutDurationSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .connectTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutDurationSeconds, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }

        bind<NetworkTools>() with singleton {
            NetworkTools(instance())
        }
    }
}
