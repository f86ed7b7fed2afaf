/*
 * Drives the appointments list end to end: each test signs in through launchSignedIn, waits until
 * the grid shows its rows, and then taps views or calls the refresh listener directly. It checks
 * the results in the database, the grid adapter and the alerts. The grid is laid out column by
 * column, with a header cell at the top of each of 8 columns, and the helpers at the end convert a
 * column and row into an adapter position. droppingConnections binds a raw socket on the server's
 * port so that requests fail, then restarts the server.
 */
package com.cyvatix.app.appointments

import android.content.ComponentName
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvatix.app.AppTest
import com.cyvatix.app.MainActivity
import com.cyvatix.app.R
import com.cyvatix.app.TestServer
import com.cyvatix.app.appointments.repository.AppointmentStatusEntity
import com.cyvatix.app.appointments.ui.AppointmentsGridAdapter
import com.cyvatix.app.common.db.AppDb
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.prefs.CountryPreferences
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.io
import com.cyvatix.app.upload.service.InspectionUploadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.util.Date
import kotlin.concurrent.thread

/**
 * The appointments jobs, each from the app's start with a signed-in user, against the
 * server stand-in (Anna sees 1001-1003 new, 1004 and 1006 assigned).
 */
class AppointmentsJobsTest : AppTest() {

    @Test
    fun listLoadsAppointmentsIntoTheDatabaseAndShowsTheGrid() {
        val activity = launchSignedIn()
        // Waits until the adapter holds five rows and all 48 cells are laid out.
        activity.waitForRows(5)
        // Every listed appointment is stored; sorting by id makes the check independent of
        // insertion order.
        assertEquals(listOf(1001L, 1002, 1003, 1004, 1006), stored().map { it.appointmentId }.sorted())
        // Each span is a row: one header row plus five appointment rows make 6.
        assertEquals(6, (activity.grid().layoutManager as GridLayoutManager).spanCount)
        // Sorted by date: the Ford (27 Feb, assigned), the BMW (1 Mar, assigned), then the new ones
        assertEquals(listOf("", "Date", "Make", "Model", "Client phone", "VIN", "Manager", "Type"),
            (0..7).map { activity.text(it, 0) })
        // Row 1 is the earliest appointment, checked from the Make column to the Type column.
        assertEquals(listOf("Ford", "Focus", "+1 555 1006", "WF05XXGCC5K000106", "Peter Brown", "express"),
            (2..7).map { activity.text(it, 1) })
        assertEquals(listOf("Ford", "BMW", "Toyota", "Skoda", "Mazda"), (1..5).map { activity.text(2, it) })
        val accent = ContextCompat.getColor(activity, R.color.accent)
        val panel = ContextCompat.getColor(activity, R.color.panel_darker)
        // Column 0 is the status strip: the assigned rows use the accent colour, and the two new
        // rows use the panel colour with its alpha capped at 0x7F and 0x3F. The shade depends on
        // more than the status, since both of these rows are new.
        assertEquals(listOf(accent, accent, panel and 0x7FFFFFFF, panel and 0x3FFFFFFF),
            (1..4).map { (activity.cell(0, it).background as ColorDrawable).color })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun errorsShowAsHandleErrorSaysAndTheSilentLoadOnlyAuthorization() {
        val activity = launchSignedIn()
        activity.waitForRows(5)
        droppingConnections {
            activity.findViewById<View>(R.id.tabInspection).performClick()
            // A tab tap reloads silently: the failure shows no alert.
            activity.waitForRefresh()
            assertNull(activity.alert())
            // A pull is a visible reload, so its failure does raise the alert.
            activity.pull()
            activity.waitForRefresh()
        }
        assertEquals("Error (Load appointments list)", activity.alertTitle())
        // The rows already in the database survive the failed loads.
        assertEquals(5, activity.grid().rows().size)
        // After the reset the next load fails authorization, and even the silent tab load sends
        // the app back to sign-in.
        server.reset() // the session is gone: 401
        activity.findViewById<View>(R.id.tabInspection).performClick()
        activity.waitForDestination(R.id.loginFragment)
    }

    @Test
    fun headerTapsSortAndSearchFilters() {
        val activity = launchSignedIn()
        activity.waitForRows(5)
        // The list starts sorted by date ascending, so tapping the Date header reverses it.
        activity.cell(1, 0).performClick()
        assertEquals(listOf("Mazda", "Skoda", "Toyota", "BMW", "Ford"), activity.makes())
        // Tapping a new column sorts it ascending; a second tap on the same column reverses it.
        activity.cell(2, 0).performClick()
        assertEquals(listOf("BMW", "Ford", "Mazda", "Skoda", "Toyota"), activity.makes())
        activity.cell(2, 0).performClick()
        assertEquals(listOf("Toyota", "Skoda", "Mazda", "Ford", "BMW"), activity.makes())

        activity.findViewById<View>(R.id.toggleSearch).performClick()
        idle()
        val search = activity.findViewById<EditText>(R.id.searchInput)
        // Matching ignores case and looks at several fields besides the make; the matches keep the
        // current make-descending order, as "peter" shows.
        mapOf("sKo" to listOf("Skoda"), "whi" to listOf("BMW"), "+1 555 1006" to listOf("Ford"),
            "JM1" to listOf("Mazda"), "cam" to listOf("Toyota"), "peter" to listOf("Toyota", "Mazda", "Ford"))
            .forEach { (text, makes) ->
                search.setText(text)
                assertEquals(text, makes, activity.makes())
            }
        // The search action keeps the field open.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(View.VISIBLE, search.visibility)
        search.setText(" ")
        // Text that is only blank counts as empty: Done closes the search, shows the title again
        // and restores all rows.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(View.GONE, search.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.title).visibility)
        assertEquals(5, activity.makes().size)

        // The filter resets when the screen resumes
        activity.findViewById<View>(R.id.toggleSearch).performClick()
        idle()
        search.setText("bmw")
        assertEquals(listOf("BMW"), activity.makes())
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        // Capping the nav host at STARTED and then at RESUMED pauses and resumes the list screen
        // without navigating away.
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(host, Lifecycle.State.STARTED).commitNow()
        activity.supportFragmentManager.beginTransaction().setMaxLifecycle(host, Lifecycle.State.RESUMED).commitNow()
        assertEquals(5, activity.makes().size)
        assertEquals(View.GONE, search.visibility)
    }

    @Test
    fun formDefinitionsAreLoadedIntoTheDatabaseAndPullForcesAReload() {
        val activity = launchSignedIn()
        val prefs = di<CountryPreferences>()
        waitFor("the forms") { prefs.formFieldsCacheTime != null }
        // The server's form has 5 sections and 20 fields; these two counts decide whether the
        // cache is valid.
        assertEquals(5, prefs.sectionsHash)
        assertEquals(20, prefs.formFieldsHash)
        val sections = di<InspectionsRepository>().loadSectionsAndFields("standard").io()
        assertEquals(listOf("exterior", "interior", "documents"), sections.map { it.id })
        val fields = sections.flatMap { it.fields }.associateBy { it.key }
        // body_damage's visibility rule depends on body_condition.
        assertEquals(setOf("body_condition"), fields.getValue("body_damage").isVisible!!.getDynamicParams())
        assertEquals(listOf("Good", "Damaged"), (fields.getValue("body_condition") as FormField.SingleSelect).values.map { it.title })
        assertEquals(listOf("km", "mi"), fields.getValue("mileage").units!!.map { it.name })
        assertEquals(listOf("application/pdf", "image/jpeg", "image/png"), fields.getValue("registration_scan").mimeTypes)

        // Still valid, yet the pull reloads
        val before = Date(System.currentTimeMillis() - 1000)
        prefs.formFieldsCacheTime = before
        activity.pull()
        // Waits until a time newer than the one set here has been written.
        waitFor("the reload") { prefs.formFieldsCacheTime!!.after(before) }
    }

    @Test
    fun openingAnAppointmentFollowsItsStatus() {
        val activity = launchSignedIn()
        activity.waitForRows(5)
        // NEW: asks, assigns on the server, refreshes the details and opens the inspection
        activity.tapRow("Toyota")
        // A new appointment asks before it is taken.
        assertEquals("Take the appointment", activity.alertTitle())
        activity.alert()!!.requireView().findViewById<View>(R.id.positiveButton).performClick()
        activity.waitForDestination(R.id.inspectionFragment)
        assertEquals(1001L, activity.navController().currentBackStackEntry!!.arguments!!.getLong("appointment_id"))
        // The server records the assignment, and the database row switches to ASSIGNED before the
        // inspection opens.
        assertEquals(1L, server.assignedTo(1001))
        assertEquals(InspectionStatus.ASSIGNED, stored(1001).status)
        // The car details were fetched when the details were refreshed.
        assertEquals("2018", detail(1001, "year"))

        // ASSIGNED without details: refreshed, then opened
        activity.backToList()
        activity.tapRow("BMW")
        activity.waitForDestination(R.id.inspectionFragment)
        // The fuel type only appears after the details are refreshed, which shows the reload
        // happened before the screen opened.
        assertEquals("diesel", detail(1004, "fuel_type"))

        // UPLOADING_FORM asks; continue editing opens the inspection
        activity.backToList()
        // Writes the status straight to the database and waits until the grid shows it.
        activity.setStatus(1006, InspectionStatus.UPLOADING_FORM)
        activity.tapRow("Ford")
        assertEquals("Ready to send", activity.alertTitle())
        // The negative button continues editing.
        activity.alert()!!.requireView().findViewById<View>(R.id.negativeButton).performClick()
        activity.waitForDestination(R.id.inspectionFragment)

        // A sending status opens the send screen (which binds the upload service: here a bare link)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, InspectionUploadService::class.java), Messenger(Handler(Looper.getMainLooper())).binder)
        activity.backToList()
        activity.setStatus(1006, InspectionStatus.UPLOADING_PHOTOS)
        activity.tapRow("Ford")
        activity.waitForDestination(R.id.sendInspectionFragment)
        assertEquals(1006L, activity.navController().currentBackStackEntry!!.arguments!!.getLong("appointment_id"))

        // DELETED shows the finished alert
        activity.backToList()
        // DELETED opens nothing; it shows the finished alert.
        activity.setStatus(1004, InspectionStatus.DELETED)
        activity.tapRow("BMW")
        assertEquals("Inspection finished", activity.alertTitle())
    }

    @Test
    fun tabsShowInspectionsArchiveAndSettings() {
        val activity = launchSignedIn()
        activity.waitForRows(5)
        val prefs = di<CountryPreferences>()
        waitFor("the forms") { prefs.formFieldsCacheTime != null }
        // Clears the cache time, so any later form load shows up as a non-null value.
        prefs.formFieldsCacheTime = null

        activity.findViewById<View>(R.id.tabArchive).performClick()
        waitFor("the archive") { activity.findViewById<TextView>(R.id.title).text == "Archive" }
        activity.waitForRows(0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
        assertTrue(activity.findViewById<View>(R.id.tabArchive).isSelected)
        val bmw = stored(1004)
        // Archiving writes to the database, and the archive grid updates from it without a reload.
        di<InspectionsRepository>().archiveAppointment(bmw).io()
        activity.waitForRows(1)
        assertEquals(listOf("BMW"), activity.makes())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
        activity.pull()
        // The pull on the archive tab leaves the refresh indicator off.
        assertTrue(!activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing)
        // Gives any background form load time to finish before checking that none ran.
        Thread.sleep(500)
        idle()
        assertNull("the archive tab loads no forms", prefs.formFieldsCacheTime)

        activity.findViewById<View>(R.id.tabInspection).performClick()
        waitFor("the inspections") { activity.findViewById<TextView>(R.id.title).text == "Inspections" }
        // The inspections tab still shows five rows because the server list still includes 1004.
        activity.waitForRows(5) // the server still lists the archived one
        waitFor("the forms") { prefs.formFieldsCacheTime != null }

        activity.findViewById<View>(R.id.tabSettings).performClick()
        activity.waitForDestination(R.id.settingsFragment)
    }

    private fun stored(): List<Appointment> =
        di<InspectionsRepository>().getAllAppointments().io()

    /**
     * single throws unless exactly one stored row has the id.
     */
    private fun stored(id: Long) = stored().single { it.appointmentId == id }

    /**
     * Null when the key is missing; any value that is not a StringValue fails the cast.
     */
    private fun detail(id: Long, key: String) = (stored(id).carDetails[key] as FieldValue.StringValue?)?.value

    /** The server's port drops every connection while [block] runs. */
    private fun droppingConnections(block: () -> Unit) {
        server.stop()
        // Binds a plain socket on the same loopback port, with a backlog of 50, in place of the
        // stopped server.
        val socket = ServerSocket(URI(server.baseUrl).port, 50, InetAddress.getLoopbackAddress())
        // Accepts and closes each connection at once; closing the socket makes accept throw, which
        // runCatching absorbs, and the thread ends.
        thread { runCatching { while (true) socket.accept().close() } }
        try {
            block()
        } finally {
            socket.close()
            // Restarts the server even if the block fails, so later steps and tests have it back.
            TestServer.start(server)
        }
    }

    private fun MainActivity.setStatus(id: Long, status: InspectionStatus) {
        di<AppDb>().inspectionsDao().updateAppointmentStatus(AppointmentStatusEntity(id, status.key)).io()
        waitFor("$id $status") { grid().rows().any { it.appointmentId == id && it.status == status } }
    }

    private fun MainActivity.grid() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun RecyclerView.rows() = (adapter as AppointmentsGridAdapter).appointments

    private fun MainActivity.waitForRows(count: Int) = waitFor("$count rows") {
        // 8 columns each hold a header cell plus one cell per row: 5 rows give 48 children, and 0
        // rows give 8.
        grid().rows().size == count && grid().childCount == (count + 1) * 8
    }

    private fun MainActivity.waitForRefresh() =
        waitFor("the refresh") { findViewById<SwipeRefreshLayout?>(R.id.swipeRefresh)?.isRefreshing == false }

    private fun MainActivity.backToList() {
        // Waits for the list, its rows and the end of the reload, so the next tap does not land
        // during a refresh.
        navController().popBackStack()
        waitForDestination(R.id.appointmentsListFragment)
        waitForRows(5)
        waitForRefresh()
    }

    /** The grid's cell at column [col] and row [row] (row 0: the headers); columns run top to bottom. */
    private fun MainActivity.cell(col: Int, row: Int): View {
        idle()
        // Position is col × (rows + 1) + row: with 5 rows, cell(2, 1) is 2 × 6 + 1 = 13. The idle
        // first lets the holder be laid out, or the !! throws.
        return grid().findViewHolderForAdapterPosition(col * (grid().rows().size + 1) + row)!!.itemView
    }

    /**
     * A cell that is not a TextView, such as the status header, reads as "".
     */
    private fun MainActivity.text(col: Int, row: Int) = (cell(col, row) as? TextView)?.text?.toString().orEmpty()

    /**
     * Reads column 2, the makes, for rows 1 to n in the order shown.
     */
    private fun MainActivity.makes() = idle().let { (1..grid().rows().size).map { text(2, it) } }

    private fun MainActivity.tapRow(make: String) {
        // Row index is the list position plus one for the header row.
        cell(2, makes().indexOf(make) + 1).performClick()
        idle()
    }

    /** Pull-to-refresh: the listener the screen gave the layout. */
    private fun MainActivity.pull() {
        val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    private fun MainActivity.alert() =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager
            .primaryNavigationFragment!!.childFragmentManager.findFragmentByTag("AppointmentsListFragment_AlertDialogFragment")
            as DialogFragment?

    private fun MainActivity.alertTitle(): String {
        // The dialog's view exists only after the looper has run the dialog's transaction.
        waitFor("an alert") { alert()?.view != null }
        return alert()!!.requireView().findViewById<TextView>(R.id.titleView).text.toString()
    }
}
