/*
 * Exercises shared UI helpers under Robolectric: the debounced click listener, the Kodein-backed
 * ViewModel delegates, LoadingDialog's show and hide calls, and FlowLayout's line wrapping. The
 * two fragment classes exist only to give the delegates a container to resolve from. Each test
 * builds its own views or activity, so the tests share no state. LoadingDialog is reached only
 * through calls on its class, so the dialog checks look it up by its tag in the fragment manager.
 */
package com.cyvatix.app

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.ui.layout.FlowLayout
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

/**
 * Holds only the text it was built with, so a test can tell which binding produced an instance.
 */
class GreetingViewModel(val greeting: String) : ViewModel()

class HostFragment : Fragment(), KodeinAware {
    /**
     * Two bindings for one type: the untagged provider builds "hello", and the "named" factory
     * takes a String, so the argument "Ann" yields "hello Ann".
     */
    override val kodein = Kodein {
        bind<GreetingViewModel>() with provider { GreetingViewModel("hello") }
        bind<GreetingViewModel>("named") with factory { name: String -> GreetingViewModel("hello $name") }
    }
    val plain: GreetingViewModel by viewModel()
    val shared: GreetingViewModel by sharedViewModel()
}

class ArgumentFragment : Fragment(), KodeinAware {
    /**
     * Borrows the bindings from a HostFragment that is built only for its container and is never
     * added to an activity.
     */
    override val kodein = HostFragment().kodein
    /**
     * The tag selects the factory binding, and the lambda supplies the factory's String argument.
     */
    val withArgument: GreetingViewModel by viewModel<GreetingViewModel, String, ArgumentFragment>("named") { "Ann" }
}

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @Test
    fun debouncedClickFiresOnceForADoubleTap() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setDebouncedOnClickListener { clicks++ }
        // Two clicks with no clock change count once; after the 600 ms advance the third click
        // counts, so the debounce window lies between zero and 600 ms.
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
        // commitNow attaches the fragment synchronously, before its delegates are read.
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        assertEquals("hello", fragment.plain.greeting)
        val second = ArgumentFragment()
        activity.supportFragmentManager.beginTransaction().add(second, "second").commitNow()
        assertEquals("hello Ann", second.withArgument.greeting)
        // A third HostFragment in the same activity must get the very same shared instance, while
        // plain stays per fragment.
        assertSame(fragment.shared, HostFragment().also {
            activity.supportFragmentManager.beginTransaction().add(it, "third").commitNow()
        }.shared)
    }

    @Test
    fun loadingDialogShowsAndHides() {
        LoadingDialog.hide() // never shown: nothing to close
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val manager = controller.get().supportFragmentManager
        LoadingDialog.showIf(manager, true)
        // Asked twice before the looper runs; the later hide must still leave nothing under the
        // tag.
        LoadingDialog.showIf(manager, true) // again, before the first is drawn
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(manager.findFragmentByTag(LoadingDialog::class.java.name))
        LoadingDialog.showIf(manager, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(manager.findFragmentByTag(LoadingDialog::class.java.name))

        // Shown while the activity is recreated, e.g. on rotation: the copy it restores goes too.
        LoadingDialog.show(manager)
        // Recreation builds a new activity whose fragment manager restores the dialog;
        // controller.get() now returns that new activity, so the check reads the restored manager.
        controller.recreate()
        LoadingDialog.hide()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag(LoadingDialog::class.java.name))
    }

    @Test
    fun flowLayoutWrapsLinesSkipsHiddenChildrenAndKeepsItsLineLimit() {
        val context = RuntimeEnvironment.getApplication()
        val flow = FlowLayout(context, null)
        // Adds a 20 px high child with the given width and the spacing that follows it.
        fun child(width: Int, spacing: Int) = View(context).also { flow.addView(it, FlowLayout.LayoutParams(width, 20).apply { horizontalSpacing = spacing }) }
        fun layOut(width: Int) {
            // AT_MOST caps the width at the line length; UNSPECIFIED height lets the lines stack
            // freely.
            flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            flow.layout(0, 0, flow.measuredWidth, flow.measuredHeight)
        }
        // The first line ends with the first child: the wide spacing after it is no part of the width.
        val first = child(40, 30)
        val second = child(40, 5)
        // At 100 px, 40 + 30 + 40 = 110 does not fit, so the second child wraps: the width is 40
        // and two 20 px lines give a height of 40.
        layOut(100)
        assertEquals(40 to 40, flow.measuredWidth to flow.measuredHeight)
        // A child set GONE stays hidden and takes no room.
        second.visibility = View.GONE
        // With the second child gone, 40 + 30 + 20 = 90 fits on one line of height 20.
        child(20, 5)
        layOut(100)
        assertEquals(View.GONE, second.visibility)
        assertEquals(90 to 20, flow.measuredWidth to flow.measuredHeight)
        // A first child wider than the line keeps it; with one line allowed, the rest is hidden until there is room.
        flow.removeView(second)
        flow.maxLines = 1
        // At 30 px the 40 px child still takes the first line; the 20 px child would need a second
        // line, so the layout hides it.
        layOut(30)
        assertEquals(1, flow.measuredChildrenLimit)
        assertEquals(View.VISIBLE to View.GONE, first.visibility to flow.getChildAt(1).visibility)
        // At 100 px both fit again (90 px), and the layout shows the child it hid itself, unlike
        // the one the test set GONE.
        layOut(100)
        assertEquals(View.VISIBLE, flow.getChildAt(1).visibility)
    }
}
