package com.cyvatix.app

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.lanrorix.androidcommons.app.ui.LoadingDialog
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.lanrorix.extensions.sharedViewModel
import com.lanrorix.extensions.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.factory
import org.kodein.di.generic.provider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

class GreetingViewModel(val greeting: String) : ViewModel()

class HostFragment : Fragment(), KodeinAware {
    override val kodein = Kodein {
        bind<GreetingViewModel>() with provider { GreetingViewModel("hello") }
        bind<GreetingViewModel>("named") with factory { name: String -> GreetingViewModel("hello $name") }
    }
    val plain: GreetingViewModel by viewModel()
    val shared: GreetingViewModel by sharedViewModel()
}

class ArgumentFragment : Fragment(), KodeinAware {
    override val kodein = HostFragment().kodein
    val withArgument: GreetingViewModel by viewModel<GreetingViewModel, String, ArgumentFragment>("named") { "Ann" }
}

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @Test
    fun debouncedClickFiresOnceForADoubleTap() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setDebouncedOnClickListener { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun viewModelDelegatesBuildViewModelsFromKodein() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HostFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        assertEquals("hello", fragment.plain.greeting)
        val second = ArgumentFragment()
        activity.supportFragmentManager.beginTransaction().add(second, "second").commitNow()
        assertEquals("hello Ann", second.withArgument.greeting)
        assertSame(fragment.shared, HostFragment().also {
            activity.supportFragmentManager.beginTransaction().add(it, "third").commitNow()
        }.shared)
    }

    @Test
    fun loadingDialogShowsAndHides() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        LoadingDialog.showIf(manager, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(manager.findFragmentByTag(LoadingDialog::class.java.name))
        LoadingDialog.showIf(manager, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(manager.findFragmentByTag(LoadingDialog::class.java.name))
    }
}
