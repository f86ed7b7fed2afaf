package com.cyvatix.app.settings

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.work.impl.WorkManagerImpl
import com.cyvatix.app.AppTest
import com.cyvatix.app.MainActivity
import com.cyvatix.app.R
import com.cyvatix.app.app.App
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.io
import io.reactivex.Single
import org.junit.Before
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.sql.Time

/**
 * The app's start for settings and tracking tests, with the work WorkManager ran.
 */
abstract class SettingsAppTest : AppTest() {
    protected val kodein get() = (app as App).kodein.direct
    protected val executedWork = mutableListOf<String>()

    @Before
    fun listenToWork() {
        WorkManagerImpl.getInstance(app).processor.addExecutionListener { id, _ -> synchronized(executedWork) { executedWork += id } }
    }

    protected fun openSettings(): MainActivity {
        val activity = launchSignedIn()
        activity.findViewById<View>(R.id.tabSettings).performClick()
        activity.waitForDestination(R.id.settingsFragment)
        return activity
    }

    protected fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun popupItem(text: String): View = shadowOf(app).latestPopupWindow.contentView
        .findViewById<LinearLayout>(R.id.listContainer).children
        .first { it.findViewById<TextView>(R.id.text).text == text }

    protected val locationManager get() = shadowOf(kodein.instance<LocationManager>())

    protected fun location(lat: Double, lon: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lon
        this.time = time
        accuracy = 5f
    }

    /**
     * Work hours from..to as WorkPreferences stores them; from after to leaves no hour of the day.
     */
    protected fun workHours(from: Time, to: Time) = kodein.instance<WorkPreferences>().run {
        workHoursStartMs = from.time
        workHoursFinishMs = to.time
    }

    /** Runs the block off the main thread, where the app's database may be used, and waits for it. */
    protected fun <T : Any> inBackground(block: () -> T): T = Single.fromCallable(block).io()

    /** Pauses and resumes MainActivity, as leaving for another screen and coming back does. */
    protected fun pauseAndResume() {
        val field = AppTest::class.java.getDeclaredField("controller").apply { isAccessible = true }
        (field.get(this) as ActivityController<*>).pause().resume()
        idle()
    }
}
