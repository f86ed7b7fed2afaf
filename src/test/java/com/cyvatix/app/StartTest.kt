package com.cyvatix.app

import androidx.appcompat.app.AlertDialog
import com.cyvatix.app.app.App
import com.cyvatix.app.common.prefs.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun appBuildsItsGraph() {
        val kodein = (app as App).kodein.direct
        assertEquals(server.baseUrl, kodein.instance<String>("API_ROOT"))
        assertNotNull(kodein.instance<AppSettings>())
    }

    @Test
    fun startShowsSplashThenSignInWithoutProfileOrServer() {
        server.stop()
        try {
            grantLocationPermissions()
            val activity = launch()
            activity.waitForDestination(R.id.loginFragment)
            assertEquals(R.id.splashFragment, activity.navController().graph.startDestination)
            assertNull(ShadowDialog.getLatestDialog())
        } finally {
            TestServer.start(server)
        }
    }

    @Test
    fun permissionPromoShowsWhileLocationPermissionsAreMissing() {
        launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(!dialog.isShowing)
    }
}
