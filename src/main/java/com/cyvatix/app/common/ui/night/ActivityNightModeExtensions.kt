/*
 * Sets the app-wide AppCompat night mode and recolors this activity's status bar. It also toggles
 * the light-status-bar flag so the bar's icons stay readable against the chosen background.
 */
package com.cyvatix.app.common.ui.night

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.cyvatix.app.R

fun Activity.setupWindowForDarkMode(
    isDarkMode: Boolean
) {
    var nightMode = 0
    var statusBarColor = 0

    if (isDarkMode) {
        nightMode = AppCompatDelegate.MODE_NIGHT_YES
        statusBarColor = ContextCompat.getColor(this, R.color.background)
    } else {
        nightMode = AppCompatDelegate.MODE_NIGHT_NO
        statusBarColor = ContextCompat.getColor(this, R.color.background)
    }

    // This sets the process-wide default, so it applies to every AppCompat activity, not only this
    // one.
    AppCompatDelegate.setDefaultNightMode(nightMode)
    window?.let { window: Window ->
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // A status bar color is drawn only when the window draws system bar backgrounds and is not
        // translucent, which is why the two flag changes come first.
        window.statusBarColor = statusBarColor
        // The light-status-bar flag needs API 23. In light mode it turns the icons dark. In dark
        // mode the bit is masked off with inv(), which leaves the other visibility bits unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isDarkMode) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
