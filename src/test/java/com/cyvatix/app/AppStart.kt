package com.cyvatix.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app by hand in its host: the server stand-in, then App and MainActivity under
 * Robolectric, printing each screen the navigation opens and the texts it shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
class AppStart : AppTest() {

    @Test
    fun start() {
        println("Server stand-in at ${server.baseUrl}")
        grantLocationPermissions()
        val activity = launch()
        activity.navController().addOnDestinationChangedListener { _, destination, _ ->
            println("Screen: ${destination.label ?: activity.resources.getResourceEntryName(destination.id)}")
        }
        activity.waitForDestination(R.id.loginFragment)
        idle()
        println("Shows: " + texts(activity.window.decorView).joinToString(" | "))
        ShadowDialog.getLatestDialog()?.let { println("Dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
