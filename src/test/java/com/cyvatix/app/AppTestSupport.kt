package com.cyvatix.app

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.android.material.textfield.TextInputLayout
import com.cyvatix.app.app.App
import com.cyvatix.app.common.storage.GenericFileProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer
import java.net.BindException

/**
 * The server stand-in on the port the app's api_root_url names. Each Robolectric sandbox (one per
 * configuration) loads its own copy of this object; the copy that ran before in this JVM hands the
 * port over. Another test run on this machine may hold the port; start waits for it to be free.
 */
object TestServer {
    private const val HOLDER = "stubs.server.holder"
    private val standIn = StubServer()
    private val stop = Runnable { standIn.stop() }

    val server: StubServer
        get() {
            if (System.getProperties()[HOLDER] !== stop) start(standIn)
            return standIn
        }

    fun start(server: StubServer) {
        (System.getProperties()[HOLDER] as? Runnable)?.takeIf { it !== stop }?.run()
        System.getProperties()[HOLDER] = stop
        val deadline = System.currentTimeMillis() + 20 * 60_000
        while (true) {
            try {
                return server.start()
            } catch (e: BindException) {
                if (System.currentTimeMillis() > deadline) throw e
                Thread.sleep(1000)
            }
        }
    }
}

// The app's database refuses the main thread, where Robolectric runs the test: these run the
// source on the io scheduler and wait for it.
fun <T : Any> Single<T>.io(): T = subscribeOn(Schedulers.io()).blockingGet()
fun <T : Any> Maybe<T>.io(): T? = subscribeOn(Schedulers.io()).blockingGet()
fun <T : Any> Flowable<T>.io(): T = subscribeOn(Schedulers.io()).blockingFirst()
fun Completable.io() = subscribeOn(Schedulers.io()).blockingAwait()

const val ANNA = "anna.petrova@example.com"
const val ANNA_PASSWORD = "inspect-anna"

/**
 * Starts the app as the device would: the library providers the manifest declares, then
 * MainActivity, against a freshly reset server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val server get() = TestServer.server
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUpApp() {
        server.reset()
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // FileProvider keeps its roots across apps; each test's app has its own directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(GenericFileProvider::class.java)
        // WorkManager keeps one instance per process, bound to the first test's app; each test gets
        // one bound to its own app, built as WorkManager.initialize builds it.
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    @After
    fun tearDownApp() {
        controller?.pause()?.stop()?.destroy()
        idle()
    }

    protected fun grantLocationPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    )

    protected fun launch(): MainActivity {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller = c
        idle()
        return c.get()
    }

    protected inline fun <reified T : Any> di(): T = (app as App).kodein.direct.instance()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until the condition holds; background work (Rx io, OkHttp) runs on its
     * own threads meanwhile.
     */
    protected fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * Starts the app and signs in through the sign-in screen; returns on the appointments.
     */
    protected fun launchSignedIn(email: String = ANNA, password: String = ANNA_PASSWORD): MainActivity {
        grantLocationPermissions()
        val activity = launch()
        activity.waitForDestination(R.id.loginFragment)
        activity.findViewById<TextInputLayout>(R.id.loginField).editText!!.setText(email)
        activity.findViewById<TextInputLayout>(R.id.passwordField).editText!!.setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
        activity.waitForDestination(R.id.appointmentsListFragment)
        return activity
    }

    protected fun MainActivity.navController() =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    protected fun MainActivity.currentDestination() = navController().currentDestination?.id

    protected fun MainActivity.waitForDestination(id: Int, timeoutMs: Long = 10_000) =
        waitFor("destination ${resources.getResourceEntryName(id)}", timeoutMs) { currentDestination() == id }
}
