/*
 * Robolectric tests of sending an inspection, from the summary screen to the server. openSummary
 * signs in, waits until appointment 1004 and the forms are stored, and can fill values and a
 * scanned PDF through the repository and PhotoStorage before opening the summary. Because the test
 * itself creates and binds InspectionUploadService, sendNow first registers a bound service, then
 * taps send and confirms, and only then hands the service the start intent the screen queued. The
 * checks read the stub server's records of form values, photo keys, uploaded files and
 * completions, along with the repository, the archive and the notification. The scan file that
 * fillInspection sets is shared state: tests rename it, or check that the upload deleted it.
 */
package com.cyvatix.app.send

import android.app.Notification
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.cyvatix.app.AppTest
import com.cyvatix.app.MainActivity
import com.cyvatix.app.R
import com.cyvatix.app.common.api.readAsRequestBody
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.storage.PhotoStorage
import com.cyvatix.app.common.ui.dialog.AlertDialogFragment
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.inspection.ui.summary.InspectionCompleteFragmentArgs
import com.cyvatix.app.inspection.ui.summary.InspectionSummaryAdapter
import com.cyvatix.app.io
import com.cyvatix.app.tracking.logic.TrackingWorker
import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo
import com.cyvatix.app.upload.service.InspectionUploadService
import com.cyvatix.app.upload.service.InspectionUploadViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.util.concurrent.TimeUnit

/** A document provider that, as some do, knows no size for its documents. */
class SizelessDocuments : ContentProvider() {
    /**
     * Returning true tells Android that the provider loaded.
     */
    override fun onCreate() = true
    /**
     * One row per query: the display name is the last path segment and the size is null, so
     * readers cannot learn the length.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(uri.lastPathSegment, null)) }
    /**
     * Serves files from the app's cache directory by the URI's last path segment, read only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "application/pdf"
    /**
     * This provider only serves reads. Inserts return no URI, and deletes and updates change 0
     * rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

class SendTest : AppTest() {
    /**
     * Resolved again on each access, so the current test's instances are used.
     */
    private val repository get() = di<InspectionsRepository>()
    private val storage get() = di<PhotoStorage>()

    /**
     * The fragment currently shown in the nav host.
     */
    private fun MainActivity.fragment() =
        supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun MainActivity.confirmAlert() {
        // The last AlertDialogFragment added is the one just opened.
        val alert = fragment().childFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last()
        alert.requireView().findViewById<View>(R.id.positiveButton).performClick()
    }

    /**
     * Signs in, waits for the appointments and form definitions to reach the database, and opens
     * the summary of 1004 (assigned to anna, form "standard", 3 sections).
     */
    private fun openSummary(fill: Boolean = true): MainActivity {
        val activity = launchSignedIn()
        waitFor("appointment and forms") {
            // Both conditions must hold: appointment 1004 is stored and at least one section
            // definition is stored.
            repository.getAppointment(1004).io() != null && repository.loadTotalSectionsCount().io() > 0
        }
        // Filling happens before navigation, so the summary reads these values when it opens.
        if (fill) fillInspection()
        activity.navController().navigate(
            R.id.inspectionCompleteFragment, InspectionCompleteFragmentArgs(1004, "standard", 2, 3).toBundle()
        )
        activity.waitForDestination(R.id.inspectionCompleteFragment)
        return activity
    }

    private lateinit var scan: File

    /**
     * Values in two sections, a photo with a comment and a scanned document, stored as the
     * inspection screens store them.
     */
    private fun fillInspection() {
        // 101 is the field id the server is later checked for.
        repository.saveFieldValue(1004, "exterior", FieldValue.IntValue(101, "body_condition", 2)).io()
        // unitId 2 is checked again on the server's copy of mileage.
        repository.saveFieldValue(1004, "interior", FieldValue.IntValue(201, "mileage", 120_000, unitId = 2)).io()
        // Robolectric's bitmap factory otherwise accepts any bytes as an image. This makes the PDF
        // bytes fail to decode, as they would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a document is no picture
        val pdf = File(app.cacheDir, "scan.pdf").apply { writeBytes("%PDF-1.4 scan".toByteArray()) }
        val saved = storage.saveFile(1004, "documents", "registration_scan", Uri.fromFile(pdf)).test()
        // saveFile delivers the stored file asynchronously, and the test waits for exactly one.
        waitFor("file stored") { saved.valueCount() == 1 }
        // Kept so that later tests can move the file or check that it was deleted.
        scan = saved.values().single()
        // fieldId 303 is what the server's photo key must carry after the upload.
        repository.savePhoto(1004, Photo(path = scan.path, comment = "page 1", sectionId = "documents", fieldId = 303, fieldName = "registration_scan")).io()
    }

    /**
     * The system's part: the service, created when the send screen binds to it.
     */
    private fun uploadService(): ServiceController<InspectionUploadService> {
        val controller = Robolectric.buildService(InspectionUploadService::class.java).create()
        // Hands the service's binder to the shadow application, so the screen's bindService
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, InspectionUploadService::class.java), controller.get().onBind(controller.intent)
        )
        return controller
    }

    private fun ServiceController<InspectionUploadService>.deliverStart() {
        // Takes the intent the screen started and checks that it asks the service to start.
        val intent = shadowOf(app).nextStartedService
        assertEquals(InspectionUploadService.ACTION_START, intent.action)
        // Delivers the start intent with flags 0 and start id 1.
        withIntent(intent).startCommand(0, 1)
    }

    private fun MainActivity.sendNow(): ServiceController<InspectionUploadService> {
        // Registered before the tap, so the send screen's binding finds this service.
        val service = uploadService()
        findViewById<View>(R.id.sendNowButton).performClick()
        // Idles the looper so the confirmation dialog is added before it is looked up.
        idle()
        confirmAlert()
        waitForDestination(R.id.sendInspectionFragment)
        // The start is delivered only after the send screen is shown.
        service.deliverStart()
        return service
    }

    private fun MainActivity.sendScreenText(id: Int) = fragment().requireView().findViewById<TextView>(id)

    @Test
    fun summaryShowsMissingFieldsAndSendLaterMarksForUpload() {
        val activity = openSummary()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("summary") { (list.adapter as InspectionSummaryAdapter).items.isNotEmpty() }
        val summary = (list.adapter as InspectionSummaryAdapter).items.associateBy { it.id }
        // body_condition "Damaged" shows body_damage, still empty; front_photo has no photo.
        assertEquals(listOf("body_condition"), summary.getValue("exterior").completedFields.map { it.key })
        assertEquals(listOf("body_damage", "front_photo"), summary.getValue("exterior").errorFields.map { it.key })
        // The documents section's only missing field is owners_count, even though
        // registration_scan was filled.
        assertEquals(listOf("owners_count"), summary.getValue("documents").errorFields.map { it.key })

        // A missing field's tap opens its section at that field.
        val damage = ArrayList<View>()
        // findViewsWithText adds matches to the list. The check repeats until the list has
        // rendered a row titled Damage.
        waitFor("summary rows") { list.findViewsWithText(damage, "Damage", View.FIND_VIEWS_WITH_TEXT); damage.isNotEmpty() }
        damage.first().performClick()
        activity.waitForDestination(R.id.inspectionSectionFragment)
        val opened = activity.navController().currentBackStackEntry!!.arguments!!
        // The section screen opens at exterior with body_damage highlighted.
        assertEquals("exterior" to "body_damage", opened.getString("section_id") to opened.getString("highlight_field"))
        activity.navController().popBackStack()
        activity.waitForDestination(R.id.inspectionCompleteFragment)

        activity.findViewById<View>(R.id.sendLaterButton).performClick()
        idle()
        activity.confirmAlert()
        activity.waitForDestination(R.id.appointmentsListFragment)
        // Send later stores UPLOADING_FORM on the appointment and starts no upload service.
        assertEquals(InspectionStatus.UPLOADING_FORM, repository.getAppointment(1004).io()!!.status)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun sendNowUploadsEverythingArchivesAndSendsTheNextWaitingInspection() {
        val activity = openSummary()
        // 1006 was marked "send later" before.
        val waiting = repository.getAppointment(1006).io()!!.apply { status = InspectionStatus.UPLOADING_FORM }
        repository.updateInspectionStatus(waiting).io()
        // Counts the TrackingWorker work items by tag, so the test can see whether the send adds
        // one.
        val works = { WorkManager.getInstance(app).getWorkInfosByTag(TrackingWorker::class.java.name).get().size }
        val queued = works()
        val service = activity.sendNow()
        // Sending now enqueues exactly one more tracking work item.
        assertEquals(queued + 1, works())

        waitFor("upload complete", 20_000) {
            activity.sendScreenText(R.id.messageLabel).text == activity.getString(R.string.upload_complete)
        }
        // What arrived is what was filled.
        val form = server.formValues(1004)!!
        assertEquals(101, form["body_condition"].asJsonObject["field_id"].asInt)
        assertEquals(120000, form["mileage"].asJsonObject["val"].asInt)
        assertEquals(2, form["mileage"].asJsonObject["unit_id"].asInt)
        // Exactly one file was announced, and its key carries the field, the comment and the type.
        val key = server.photoKeys.single()
        assertEquals(303, key.fieldId)
        assertEquals("page 1", key.comment)
        assertEquals("application/pdf", key.mimetype)
        // The file's bytes reach the server unchanged.
        assertArrayEquals("%PDF-1.4 scan".toByteArray(), server.uploadedFiles.getValue(key.fileKey).bytes)
        // 1006 was waiting too and is sent after 1004.
        assertEquals(listOf(1004L, 1006L), server.completions)
        // After the send, the scan file and the photo rows are gone, and the appointment has moved
        // to the archive with status DELETED.
        assertTrue(!scan.exists())
        assertTrue(repository.loadPhotos(1004).io().isEmpty())
        assertNull(repository.getAppointment(1004).io())
        assertEquals(InspectionStatus.DELETED, repository.getArchivedAppointment(1004).io()!!.status)
        // Lets 3 seconds pass on the main looper before checking that the service stopped itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun failedStepShowsErrorAndIsRetriedByItselfAfterTheDelay() {
        val activity = openSummary()
        // Moving the scan away makes its upload fail while the form can still be sent.
        scan.renameTo(File(scan.path + ".away"))
        // The number of recorded exceptions before the send, so the test can see that the failure
        // was reported.
        val reported = FirebaseCrashlytics.getInstance().recordedExceptions.size
        val service = activity.sendNow()
        waitFor("error") { activity.sendScreenText(R.id.errorLabel).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.sendScreenText(R.id.errorButton).visibility)
        assertTrue(FirebaseCrashlytics.getInstance().recordedExceptions.size > reported)
        assertTrue(server.uploadedFiles.isEmpty())
        // The form went before the failed upload and is not sent again.
        assertEquals(InspectionStatus.UPLOADING_PHOTOS, repository.getAppointment(1004).io()!!.status)
        val notification = shadowOf(service.get()).lastForegroundNotification
        // One file and the three other steps; the form is sent.
        assertEquals(4, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        // Of the 4 steps, 1 is done: the form.
        assertEquals(1, notification.extras.getInt(Notification.EXTRA_PROGRESS))

        File(scan.path + ".away").renameTo(scan)
        // Advancing the main looper by the service's minimum retry delay is enough for it to retry
        // without a tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(InspectionUploadService.MIN_RETRY_DELAY, TimeUnit.MILLISECONDS)
        waitFor("upload complete", 20_000) {
            activity.sendScreenText(R.id.messageLabel).text == activity.getString(R.string.upload_complete)
        }
        // The file was announced only once, on the retry.
        assertEquals(1, server.photoKeys.size)
    }

    @Test
    fun uploadResumesFromTheStoredStatus() {
        launchSignedIn()
        waitFor("appointments") { repository.getAppointment(1006).io() != null }
        fun resume(id: Long, status: InspectionStatus? = null): InspectionUploadProgressInfo {
            // The status is changed only when one is given and the appointment exists. Otherwise
            // the stored status is left as it is.
            repository.getAppointment(id).io()?.takeIf { status != null }?.let {
                it.status = status!!
                repository.updateInspectionStatus(it).io()
            }
            val viewModel = di<InspectionUploadViewModel>()
            viewModel.startOrContinueUploadIfNeeded(id)
            // Waits for the first progress that has either finished or failed, for at most 20
            // seconds.
            return viewModel.progressObservable.filter { it.isCompletedAllTasks || it.isTerminatedByError }
                .timeout(20, TimeUnit.SECONDS).blockingFirst()
        }
        val notStarted = resume(1001)
        assertTrue(notStarted.isTerminatedByError)
        assertEquals("This inspection didn't start yet. Nothing to send", notStarted.errorMessage)

        // Resuming at SENDING_COMPLETION sends only the completion. The form values are not sent
        // again.
        assertTrue(resume(1004, InspectionStatus.SENDING_COMPLETION).isCompletedAllTasks)
        assertEquals(listOf(1004L), server.completions)
        assertNull(server.formValues(1004))

        // Resuming at CLEARING_CACHE sends no completion and still archives 1006 as DELETED.
        assertTrue(resume(1006, InspectionStatus.CLEARING_CACHE).isCompletedAllTasks)
        assertEquals(listOf(1004L), server.completions)
        assertEquals(InspectionStatus.DELETED, repository.getArchivedAppointment(1006).io()!!.status)

        // Neither active nor archived: nothing to send, and no error.
        val unknown = resume(999)
        assertTrue(unknown.isCompletedAllTasks && !unknown.isTerminatedByError)
    }

    @Test
    fun aDocumentOfUnknownSizeIsSentWhole() {
        // Registers the provider under the authority that the URI below uses.
        Robolectric.setupContentProvider(SizelessDocuments::class.java, "com.cyvatix.app.test.documents")
        // The bytes openFile will serve for scan.pdf.
        File(app.cacheDir, "scan.pdf").writeBytes("%PDF-1.4 registration".toByteArray())
        val body = app.contentResolver.readAsRequestBody(Uri.parse("content://com.cyvatix.app.test.documents/scan.pdf"))
        // Writing the body into a buffer reads the whole stream, even though the length was never
        // known.
        val written = Buffer().also { body.writeTo(it) }.readUtf8()
        assertEquals("%PDF-1.4 registration", written)
        assertEquals(-1L, body.contentLength()) // unknown, so OkHttp sends it chunked
    }
}
