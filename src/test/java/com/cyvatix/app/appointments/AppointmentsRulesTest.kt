/*
 * Tests the rules below the list screen: how the repository merges a fresh appointment list, when
 * the form cache counts as valid, which appointment becomes the work appointment after a refresh,
 * and how the grid adapter maps positions to cells. The repository and adapter tests work directly
 * on those objects. The cache and work tests first sign in through AppTest, so the app's own loads
 * have run before the test calls the interactor.
 */
package com.cyvatix.app.appointments

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.AppTest
import com.cyvatix.app.appointments.domain.AppointmentsInteractor
import com.cyvatix.app.appointments.ui.AppointmentColumn
import com.cyvatix.app.appointments.ui.AppointmentsGridAdapter
import com.cyvatix.app.appointments.ui.AppointmentsGridAdapter.Companion.TypeDarkRow
import com.cyvatix.app.appointments.ui.AppointmentsGridAdapter.Companion.TypeHeader
import com.cyvatix.app.appointments.ui.AppointmentsGridAdapter.Companion.TypeLightRow
import com.cyvatix.app.appointments.ui.AppointmentsGridAdapter.Companion.TypeStatusHeader
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.InspectionStatus.ASSIGNED
import com.cyvatix.app.common.domain.InspectionStatus.DELETED
import com.cyvatix.app.common.domain.InspectionStatus.NEW
import com.cyvatix.app.common.domain.InspectionStatus.UPLOADING_FORM
import com.cyvatix.app.common.prefs.CountryPreferences
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.io
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/**
 * The rules the appointments jobs rest on.
 */
class AppointmentsRulesTest : AppTest() {

    @Test
    fun replaceAppointmentsKeepsRowsThatAreNeitherNewNorAssigned() {
        val repository = di<InspectionsRepository>()
        // The second list drops 2 and 4, changes 1 and 3, and adds 5.
        listOf(
            listOf(appointment(1, NEW), appointment(2, ASSIGNED), appointment(3, UPLOADING_FORM), appointment(4, DELETED)),
            listOf(appointment(1, ASSIGNED, "Kia"), appointment(3, ASSIGNED, "Kia"), appointment(5, NEW)),
        ).forEach { repository.replaceAppointments(it).io() }
        val stored = repository.getAllAppointments().io()
        // 1 is replaced because it was new; 2 was assigned and is gone; 3 keeps its old make
        // because it is uploading; 4 stays although it is missing from the list; 5 is added.
        assertEquals(
            mapOf(1L to (ASSIGNED to "Kia"), 3L to (UPLOADING_FORM to "Car"), 4L to (DELETED to "Car"), 5L to (NEW to "Car")),
            stored.associate { it.appointmentId to (it.status to it.carMake) })
    }

    @Test
    fun formCacheIsValidUnderADayWhileBothCountsMatch() {
        launchSignedIn()
        val prefs = di<CountryPreferences>()
        waitFor("the forms") { prefs.formFieldsCacheTime != null }
        val now = System.currentTimeMillis()
        // Sets the cache time, section count and field count, runs a load that is not forced, and
        // reports whether the cache time changed.
        fun reloads(age: Long?, sections: Int = 5, fields: Int = 20): Boolean {
            prefs.formFieldsCacheTime = age?.let { Date(now - it) }
            prefs.sectionsHash = sections
            prefs.formFieldsHash = fields
            di<AppointmentsInteractor>().loadInspectionsFormFields(false).io()
            return prefs.formFieldsCacheTime != age?.let { Date(now - it) }
        }
        assertFalse(reloads(age = 1000))
        assertTrue(reloads(age = null))
        // A day is 86 400 000 ms, so one millisecond older than that is stale.
        assertTrue(reloads(age = 86_400_001))
        // A single count that differs from the server's forces a reload.
        assertTrue(reloads(age = 1000, fields = 19))
        assertTrue(reloads(age = 1000, sections = 4))
        // The reloads wrote the server's counts back.
        assertEquals(5 to 20, prefs.sectionsHash to prefs.formFieldsHash)
    }

    @Test
    fun workAppointmentAfterARefreshIsTheFirstAssignedElseNone() {
        launchSignedIn()
        val work = di<WorkPreferences>()
        // The first refresh after sign-in picks 1004.
        waitFor("the first refresh") { work.appointmentId == 1004L } // after the new 1001-1003
        // The Toyota argument limits the refresh to the new 1001, so no assigned appointment is
        // left and the id drops to -1.
        di<AppointmentsInteractor>().refreshLocalAppointmentsFromRemote("Toyota").io() // only the new 1001
        assertEquals(-1L, work.appointmentId)
    }

    @Test
    fun gridCellsRunColumnByColumnUnderAHeaderRow() {
        val adapter = AppointmentsGridAdapter(app, {}, {}, AppointmentColumn.Date to true)
        adapter.appointments = listOf(appointment(1, NEW, "Kia"), appointment(2, ASSIGNED, "Lada"))
        // 2 rows plus a header give 3 cells in each of 8 columns: 24.
        assertEquals(24, adapter.itemCount)
        // All three cells of the status column use the status-header type; column 1 starts at
        // position 3 with its header, then a dark row and a light row.
        assertEquals(listOf(TypeStatusHeader, TypeStatusHeader, TypeStatusHeader, TypeHeader, TypeDarkRow, TypeLightRow),
            (0..5).map { adapter.getItemViewType(it) })
        // createViewHolder needs a parent; a horizontal grid with 3 spans matches one header plus
        // two rows.
        val grid = RecyclerView(app).apply { layoutManager = GridLayoutManager(app, 3, RecyclerView.HORIZONTAL, false) }
        // Positions 6 to 8 are column 2, the makes; 23 is the last cell, the type of row 2.
        assertEquals(listOf("Make", "Kia", "Lada", "standard"), listOf(6, 7, 8, 23).map {
            val holder = adapter.createViewHolder(grid, adapter.getItemViewType(it))
            adapter.bindViewHolder(holder, it)
            (holder.itemView as TextView).text.toString()
        })
    }

    /**
     * The date is id × 1000 ms, so lower ids sort earlier; the make defaults to "Car".
     */
    private fun appointment(id: Long, status: InspectionStatus, make: String = "Car") =
        Appointment(id, make, "Model", "VIN$id", "+1 555 000$id", "Manager", "standard", Date(id * 1000), emptyMap(), status)
}
