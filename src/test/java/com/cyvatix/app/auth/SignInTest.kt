/*
 * Robolectric tests drive MainActivity through each way in: the splash route chosen from a stored
 * profile or a network session, email and password with field checks, a one-time-code dialog,
 * Google sign-in answered through a result intent, and relogin that keeps or wipes local data
 * depending on the account. Other tests call AuthRestGateway, PrefsCookieJar,
 * HttpStatusesInterceptor and handleError directly, to check the session cookie across
 * reloadDependencies, the mapping of responses to ApiError, and the alert chosen for each failure.
 * The helpers click after a one-second clock advance and read views of the latest dialog, so
 * checks after a click wait for a dialog or destination rather than reading at once.
 */
package com.cyvatix.app.auth

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.cyvatix.app.ANNA
import com.cyvatix.app.ANNA_PASSWORD
import com.cyvatix.app.AppTest
import com.cyvatix.app.MainActivity
import com.cyvatix.app.R
import com.cyvatix.app.app.App
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.api.HttpStatusesInterceptor
import com.cyvatix.app.common.api.PrefsCookieJar
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.common.storage.PhotoStorage
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.UnsupportedAppVersionException
import com.cyvatix.app.common.utils.error_handling.handleError
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.io
import com.cyvatix.app.login.gateway.AuthRestGateway
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.io.IOException
import java.net.UnknownHostException
import java.time.Duration
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

/**
 * Signing in with this account's password is followed by a code dialog in the tests below, while
 * MARIA reaches the appointments list without one.
 */
private const val OLEG = "oleg.smirnov@example.com"
private const val MARIA = "maria.ivanova@example.com"

class SignInTest : AppTest() {

    /**
     * A getter, so the container is asked again on every access instead of the value being
     * captured once.
     */
    private val prefs get() = di<UserPreferences>()

    /** Clicks as a user would, past the buttons' debounce interval. */
    private fun MainActivity.click(id: Int, root: View = window.decorView) {
        // Moving the shadow clock a second forward gets past the debounce, so back-to-back clicks
        // in one test are not dropped; idle() then lets the click's queued work run before the
        // caller checks anything.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun MainActivity.signIn(email: String, password: String) {
        // The !! fails the test at once if the layout has no edit text.
        findViewById<TextInputLayout>(R.id.loginField).editText!!.setText(email)
        findViewById<TextInputLayout>(R.id.passwordField).editText!!.setText(password)
        click(R.id.loginButton)
    }

    /**
     * Reads from the most recent dialog and throws if there is none or the view is missing, so
     * callers wait for the dialog first.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * Both conditions matter: an earlier dialog may still be the latest one, so the title picks
     * out the expected dialog.
     */
    private fun MainActivity.waitForDialog(title: String) =
        waitFor("dialog $title") { ShadowDialog.getLatestDialog()?.isShowing == true && dialogText(R.id.titleView) == title }

    private fun MainActivity.enterOtp(code: String) {
        // The code dialog is titled with the Google sign-in button's text even when it follows a
        // password sign-in.
        waitForDialog(getString(R.string.signin_google_button))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.etInput).text = code
        // The dialog has its own window, so the positive button is searched from that window's
        // root, not the activity's.
        click(R.id.positiveButton, dialog.window!!.decorView)
    }

    @Test
    fun splashOpensAppointmentsFromStoredProfileOrOnlineSessionElseSignIn() {
        // Three launches in turn: a stored profile is used as it is (the edited first name
        // survives), without one but with a network the profile is loaded again as "Anna", and
        // with neither the app stays on sign-in.
        launchSignedIn()
        prefs.profile = prefs.profile!!.copy(firstName = "Stored")
        launch().waitForDestination(R.id.appointmentsListFragment)
        assertEquals("Stored", prefs.profile!!.firstName)
        prefs.profile = null
        launch().waitForDestination(R.id.appointmentsListFragment)
        assertEquals("Anna", prefs.profile!!.firstName)
        prefs.profile = null
        // With no active network info, the next launch sees no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch().waitForDestination(R.id.loginFragment)
    }

    @Test
    fun emailSignInChecksFieldsAndCredentials() {
        grantLocationPermissions()
        val activity = launch()
        activity.waitForDestination(R.id.loginFragment)
        // A blank email and an empty password put errors on both fields without any alert.
        activity.signIn(" ", "")
        assertEquals(activity.getString(R.string.wrong_login), activity.findViewById<TextInputLayout>(R.id.loginField).error)
        assertEquals(activity.getString(R.string.wrong_password), activity.findViewById<TextInputLayout>(R.id.passwordField).error)
        // A session from an earlier sign-in is still open on the server, yet wrong credentials don't get in.
        di<AuthRestGateway>().signIn(ANNA, ANNA_PASSWORD).blockingGet()
        activity.signIn(ANNA, "wrong")
        activity.waitForDialog(activity.getString(R.string.signin_button))
        assertEquals(activity.getString(R.string.wrong_login_or_password), dialogText(R.id.messageView))
        assertEquals(R.id.loginFragment, activity.currentDestination())
        // The email is padded with spaces and still signs in, ending on appointments with userId
        // 1.
        activity.signIn(" $ANNA ", ANNA_PASSWORD)
        activity.waitForDestination(R.id.appointmentsListFragment)
        assertEquals(1L, prefs.profile!!.userId)
    }

    @Test
    fun otpCodeIsCheckedByTheServer() {
        grantLocationPermissions()
        val activity = launch()
        activity.waitForDestination(R.id.loginFragment)
        activity.signIn(OLEG, "inspect-oleg")
        // A rejected code shows its error inside the same dialog and the app stays on sign-in; the
        // second code is accepted and leads to the appointments list as user 2.
        activity.enterOtp("000000")
        waitFor("code error") { ShadowDialog.getLatestDialog().findViewById<TextInputLayout>(R.id.tilInput).error == "Wrong code" }
        assertEquals(R.id.loginFragment, activity.currentDestination())
        activity.enterOtp("246810")
        activity.waitForDestination(R.id.appointmentsListFragment)
        assertEquals(2L, prefs.profile!!.userId)
    }

    @Test
    fun googleSignInSendsTheTokenToTheServer() {
        grantLocationPermissions()
        val activity = launch()
        activity.waitForDestination(R.id.loginFragment)
        // Each call presses the Google button, checks that the started intent asks for sign-in
        // with the app's server client id, and answers it with RESULT_OK and the given ID token.
        fun answerSignIn(token: String) {
            activity.click(R.id.googleLoginButton)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.action)
            assertEquals(activity.getString(R.string.server_client_id), started.intent.getStringExtra(GoogleSignIn.EXTRA_CLIENT_ID))
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token))
        }
        // An unknown token gives an alert with the server's message; the next token opens the code
        // dialog, and a further Google sign-in with another account still completes while that
        // dialog is open.
        answerSignIn("forged-token")
        activity.waitForDialog(activity.getString(R.string.signin_google_button))
        assertEquals("Unknown Google account", dialogText(R.id.messageView))
        answerSignIn("google-id-token-oleg")
        waitFor("OTP dialog") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.etInput) != null }
        answerSignIn("google-id-token-maria")
        activity.waitForDestination(R.id.appointmentsListFragment)
        assertEquals(3L, prefs.profile!!.userId)
    }

    @Test
    fun reloginKeepsLocalDataForTheSameAccountOnly() {
        // A photo file and its record for inspection 1004 exist before sign-in; signing in again
        // as the same account must keep both, and as another account must remove both.
        val repository = di<InspectionsRepository>()
        val photo = di<PhotoStorage>().newPhotoFile(1004, "exterior", "front").apply { writeText("photo") }
        repository.savePhoto(1004, Photo(path = photo.path, sectionId = "exterior", fieldId = 1, fieldName = "front")).io()
        fun localPhotos() = repository.loadPhotos(1004).io().size
        launchSignedIn()
        for ((email, password, kept) in listOf(Triple(ANNA, ANNA_PASSWORD, true), Triple(MARIA, "inspect-maria", false))) {
            // After server.reset() the launch is expected to land on sign-in with the unauthorized
            // alert and the is_relogin argument set.
            server.reset()
            val activity = launch()
            activity.waitForDestination(R.id.loginFragment)
            assertEquals(app.getString(R.string.error_unauthorized), dialogText(R.id.titleView))
            assertTrue(activity.navController().currentBackStackEntry!!.arguments!!.getBoolean("is_relogin"))
            activity.signIn(email, password)
            activity.waitForDestination(R.id.appointmentsListFragment)
            assertEquals(kept, photo.exists())
            assertEquals(if (kept) 1 else 0, localPhotos())
        }
    }

    @Test
    fun sessionCookieOutlivesAnAppRestart() {
        fun gateway() = di<AuthRestGateway>()
        // A session is opened through the gateway and the dependency graph is rebuilt; loading the
        // profile as user 1 then shows that the session cookie was kept across the rebuild.
        gateway().signIn(ANNA, ANNA_PASSWORD).blockingGet()
        (app as App).reloadDependencies()
        assertEquals(1L, gateway().loadProfile().blockingGet().userId)

        // A cookie set by a later response joins the stored ones instead of replacing them.
        val url = server.baseUrl.toHttpUrl()
        // A new jar saving one more cookie for the same URL must not drop the session cookie,
        // which is checked again after another rebuild.
        PrefsCookieJar(app, server.baseUrl).saveFromResponse(url, listOf(Cookie.parse(url, "region=eu")!!))
        (app as App).reloadDependencies()
        assertEquals(1L, gateway().loadProfile().blockingGet().userId)
    }

    @Test
    fun statusInterceptorTurnsFailuresIntoApiErrors() {
        // Builds a client with HttpStatusesInterceptor ahead of a fake interceptor that throws the
        // given IOException or returns the given code and body; the helper returns what the call
        // threw, or null.
        fun failure(code: Int, body: String, thrown: IOException? = null) = OkHttpClient.Builder()
            .addInterceptor(HttpStatusesInterceptor(Gson()))
            .addInterceptor { chain ->
                thrown?.let { throw it }
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("Reason")
                    .body(body.toResponseBody()).build()
            }.build()
            .let { runCatching { it.newCall(Request.Builder().url(server.baseUrl).build()).execute() }.exceptionOrNull() }
        // 200 throws nothing; 401, 403 and an UnknownHostException map to single shared errors, so
        // they are checked by identity.
        assertNull(failure(200, "{}"))
        assertSame(ApiError.Unauthorized, failure(401, """{"error":"Not signed in"}"""))
        assertSame(ApiError.Forbidden, failure(403, "{}"))
        assertSame(ApiError.NoInternetConnection, failure(0, "", UnknownHostException()))
        // Other codes become NetworkError carrying the code and a text prefixed "(http code)"; the
        // cases show the order of choice: message, then error, then result, then the raw body when
        // it is not a JSON object.
        for ((code, body, message) in listOf(
            Triple(404, """{"message":"m","error":"e"}""", "(http 404) m"),
            Triple(500, """{"error":"e","result":"r"}""", "(http 500) e"),
            Triple(400, """{"result":"r"}""", "(http 400) r"),
            Triple(418, "teapot", "(http 418) teapot"),
        )) {
            val error = failure(code, body) as ApiError.NetworkError
            assertEquals(code to message, error.code to error.error)
        }
    }

    @Test
    fun handleErrorShowsAnAlertForEachKindOfFailure() {
        grantLocationPermissions()
        val activity = launch()
        activity.waitForDestination(R.id.loginFragment)
        // The fragment on screen is the primary navigation fragment of the nav host's child
        // manager, and handleError is called on it directly.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        val update = "Update required"
        // A 400 and UnsupportedAppVersionException both show the update alert, whose message goes
        // unchecked (null skips it); a 500 keeps its code in the title; an unknown exception gets
        // the generic text naming the action.
        for ((error, title, message) in listOf(
            Triple(ApiError.NoInternetConnection, "No connection", "Check your internet connection and try again."),
            Triple(ApiError.InvalidRequest("Bad field"), "Error Login", "Bad field"),
            Triple(ApiError.NetworkError("(http 400) x", 400), update, null),
            Triple(ApiError.NetworkError("(http 500) boom", 500), "Network error 500", "(http 500) boom"),
            Triple(ApiError.Forbidden, "Access denied", "You are not allowed to do this."),
            Triple(UnsupportedAppVersionException(), update, null),
            Triple(IllegalStateException(), "Error (Login)", "Please try again later."),
        )) {
            fragment.handleError(error, AppAction.Login)
            idle()
            assertEquals(title, dialogText(R.id.titleView))
            message?.let { assertEquals(it, dialogText(R.id.messageView)) }
        }
        // None of the alerts navigates away from sign-in.
        assertEquals(R.id.loginFragment, activity.currentDestination())
    }
}
