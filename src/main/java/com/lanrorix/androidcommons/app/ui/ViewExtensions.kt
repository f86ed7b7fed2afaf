package com.lanrorix.androidcommons.app.ui

import android.os.SystemClock
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Clicks that follow the last handled one within this many milliseconds are dropped.
 */
const val DEBOUNCE_INTERVAL_MS = 500L

/**
 * A click listener that ignores repeated taps, so a double tap runs the block once.
 */
fun <T : View> T.setDebouncedOnClickListener(block: (T) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= DEBOUNCE_INTERVAL_MS) {
            lastClickTime = now
            block(this)
        }
    }
}

/**
 * Shows the dialog even after the host saved its state, when show() would throw. The fragment is
 * added before this returns, so isAdded tells a second call that it is already shown.
 */
fun DialogFragment.showAllowingStateLoss(fragmentManager: FragmentManager, tag: String) {
    fragmentManager.beginTransaction().add(this, tag).commitNowAllowingStateLoss()
}
