/*
 * Robolectric tests walk inspection work from the appointments list through a vehicle's sections
 * and the screens of their fields, using two fixture vehicles picked by VIN. They check completion
 * marks, fields shown or hidden by other answers, values saved to InspectionsRepository and read
 * back, a multi-select picker, photos from a camera app or the in-app camera, and files chosen
 * through ACTION_OPEN_DOCUMENT. The helpers find views by their visible text or hint, tap after a
 * one-second idle to pass the click debounce, and poll with until, which idles the main looper 200
 * ms before each check so loads and saves can finish. Row lookups search only the list's attached
 * children, and the tall screen qualifier leaves more rows attached at once.
 */
package com.cyvatix.app.inspection

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.ANNA
import com.cyvatix.app.AppTest
import com.cyvatix.app.MainActivity
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValuesSnapshot
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.inspection.ui.section.InspectionFieldsAdapter
import com.cyvatix.app.io
import com.google.android.material.textfield.TextInputLayout
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.time.Duration

const val MARIA = "maria.ivanova@example.com"
const val ANNA_VIN = "WBA8E1105K0000104" // 1004, standard, assigned to Anna
const val MARIA_VIN = "WVWZZZAUZK0000105" // 1005, express, assigned to Maria, automatic

/**
 * The inspection jobs, from the appointments list through the screens, against the
 * server stand-in's forms.
 */
@Config(qualifiers = "w480dp-h2400dp")
class InspectionJobsTest : AppTest() {

    /**
     * Asked of the container on every access, like a getter.
     */
    private val repository get() = di<InspectionsRepository>()

    @Before
    fun providers() {
        // Sets up Picasso's content provider before each test, so Picasso has a context when the
        // screens load images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @Test
    fun sectionsScreenListsSectionsWithMarksAndComplete() {
        val activity = launchSignedIn()
        // Interior gets values for two of its three fields before it is opened, and its mark stays
        // hidden until the notes are filled on screen.
        repository.saveSectionFieldValues(1004, "interior", FieldValuesSnapshot(mapOf(
            "mileage" to FieldValue.IntValue(201, "mileage", 1000, 1),
            "heated_seats" to FieldValue.BoolValue(202, "heated_seats", false),
        ), emptyList())).io()
        activity.openInspection(ANNA_VIN)
        var list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Each section takes a number row and a title row, followed by the send item; texts()
        // reads all visible text in order.
        until("sections") { list.texts() == listOf("1", "Exterior", "2", "Interior", "3", "Documents", "4", "Send inspection") }
        assertEquals(View.GONE, list.row("Interior")!!.findViewById<View>(R.id.completedMark).visibility)

        // The last field filled on the section's screen; back on the sections screen, the mark shows.
        activity.tapIn(list, "Interior")
        until("interior") { activity.shownFields() == listOf("Mileage", "Heated seats", "Interior notes") }
        activity.input("Interior notes").setText("Clean")
        activity.onBackPressedDispatcher.onBackPressed()
        activity.waitForDestination(R.id.inspectionFragment)
        // The sections screen is laid out again after going back, so the list is looked up once
        // more instead of the old view being reused.
        list = activity.findViewById(R.id.recyclerView)
        until("mark") { list.row("Interior")?.findViewById<View>(R.id.completedMark)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.row("Exterior")!!.findViewById<View>(R.id.completedMark).visibility)
        // Sending opens the completion screen even while Exterior has no mark.
        activity.tapIn(list, "Send inspection")
        activity.waitForDestination(R.id.inspectionCompleteFragment)
    }

    @Test
    fun sectionFormShowsVisibleFieldsSavesEditsAndWalksSections() {
        val activity = launchSignedIn()
        activity.openSection(ANNA_VIN, "Exterior")
        // Damage only appears once Body condition is set to Damaged.
        assertEquals(listOf("Body condition", "Front view"), activity.shownFields())
        activity.pickFromPopup(activity.cell("Body condition").findViewById(R.id.fieldBorder), "Damaged")
        until("damage shown") { activity.shownFields() == listOf("Body condition", "Damage", "Front view") }

        // footer finds the button inside the list's rows, where the buttons sit among the fields.
        activity.footer(R.id.nextButton)
        until("interior") { activity.shownFields() == listOf("Mileage", "Heated seats", "Interior notes") }
        until("notes shown") { activity.recycler().row("Interior notes") != null }
        // A field that was never edited holds a null value in the adapter.
        assertNull((activity.recycler().adapter as InspectionFieldsAdapter).fields.single { it.field.key == "interior_notes" }.value)
        activity.input("Mileage").setText("12345")
        // Choosing mi in the unit popup is stored below as unitId 2.
        activity.pickFromPopup(activity.cell("Mileage").findViewById(R.id.unitLayout), "mi")
        // Turning on Heated seats reveals Seat heating works, and its No answer is stored as the
        // value 2.
        activity.cell("Heated seats").findViewById<View>(R.id.switchYes).performClick()
        until("seat heating shown") { "Seat heating works" in activity.shownFields() }
        activity.tapIn(activity.cell("Seat heating works"), "No")
        activity.input("Interior notes").setText("Worn driver seat")

        activity.footer(R.id.nextButton)
        until("documents") { activity.shownFields() == listOf("Owners in the registration", "Registration certificate") }
        // An owner count of 3 shows Ownership history and 1 hides it again, so the condition is
        // checked on every edit.
        activity.input("Owners in the registration").setText("3")
        until("history shown") { "Ownership history" in activity.shownFields() }
        activity.input("Owners in the registration").setText("1")
        until("history hidden") { "Ownership history" !in activity.shownFields() }

        activity.footer(R.id.previousButton)
        // Going back reloads Interior with four fields, the revealed one included, and each edited
        // value is shown again.
        until("interior read back") { activity.shownFields().size == 4 }
        assertEquals("12345", activity.input("Mileage").text.toString())
        assertEquals("mi", activity.cell("Mileage").findViewById<TextView>(R.id.unitValueView).text.toString())
        assertTrue(activity.cell("Heated seats").findViewById<View>(R.id.switchYes).isSelected)
        assertEquals("Worn driver seat", activity.input("Interior notes").text.toString())
        val interior = repository.loadSectionFieldValues(1004, "interior").io().values
        assertEquals(2, (interior["mileage"] as FieldValue.IntValue).unitId)
        assertEquals(2L, (interior["seat_heating_works"] as FieldValue.IntValue).value)

        // The row with the section title and its count leads back to the sections screen.
        activity.tapIn(activity.recycler(), "Interior (2/4)")
        activity.waitForDestination(R.id.inspectionFragment)
        activity.tapIn(activity.recycler(), "Documents")
        until("documents read back") { activity.shownFields().size == 2 }
        assertEquals("1", activity.input("Owners in the registration").text.toString())
        // Next on the last section opens the completion screen.
        activity.footer(R.id.nextButton)
        activity.waitForDestination(R.id.inspectionCompleteFragment)
    }

    @Test
    fun multiSelectPickerOffersAllowedValuesAndSavesTheChoice() {
        val activity = launchSignedIn()
        activity.openSection(ANNA_VIN, "Exterior")
        activity.pickFromPopup(activity.cell("Body condition").findViewById(R.id.fieldBorder), "Damaged")
        until("damage shown") { "Damage" in activity.shownFields() }
        // The add button on Damage opens the picker, which offers only the values allowed for this
        // vehicle.
        activity.cell("Damage").findViewById<View>(R.id.addButton).performClick()
        activity.waitForDestination(R.id.multiSelectPickerFragment)
        until("values") { activity.recycler().texts().isNotEmpty() }
        assertEquals(listOf("Scratches", "Dents"), activity.recycler().texts()) // "Torn soft top": convertibles only
        activity.tapIn(activity.recycler(), "Dents")
        activity.tap(activity.findViewById(R.id.nextButton))
        activity.waitForDestination(R.id.inspectionSectionFragment)
        until("damage photos shown") { "Damage photos" in activity.shownFields() }
        assertTrue("Dents" in activity.cell("Damage").texts())
        // Choosing Dents stores its single id, 2, in the IdList and reveals Damage photos.
        assertEquals(listOf(2), (repository.loadSectionFieldValues(1004, "exterior").io()
            .values["body_damage"] as FieldValue.IdList).valuesIds)
    }

    @Test
    fun photoThroughTheCameraAppWithCommentThenDeleted() {
        val activity = launchSignedIn(MARIA, "inspect-maria")
        activity.openSection(MARIA_VIN, "Overview")
        activity.cell("Overview photos").findViewById<View>(R.id.addImage).performClick()
        idle()
        // Without CAMERA the add button asks for it first; the test grants it and passes the
        // result back to the activity so the flow goes on to the camera app.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()

        activity.takePictureInCameraApp()

        activity.waitForDestination(R.id.addPhotoCommentFragment)
        until("preview") { activity.findViewById<ImageView>(R.id.previewView).drawable != null }
        activity.findViewById<EditText>(R.id.comment).setText("Scratch on the door")
        activity.tap(activity.findViewById(R.id.sendButton))
        activity.waitForDestination(R.id.inspectionSectionFragment)
        until("photo shown") { activity.recycler().row("Overview photos")?.texts()?.contains("Scratch on the door") == true }
        // The JPEG from the camera is stored as WebP, and its record keeps the field key and the
        // comment.
        val photo = repository.loadPhotos(1005, "overview").io().single()
        assertEquals("overview_photos" to "Scratch on the door", photo.fieldName to photo.comment)
        assertTrue(File(photo.path).isWebp())

        // Deleting removes both the record and the file.
        activity.cell("Overview photos").findViewById<View>(R.id.delete).performClick()
        until("photo deleted") { repository.loadPhotos(1005).io().isEmpty() && !File(photo.path).exists() }
    }

    @Test
    fun gridPhotoShowsEachTimeItsSlotIsFilledAgain() {
        val activity = launchSignedIn()
        // With the permission granted up front, each add goes straight to the camera app.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.openSection(ANNA_VIN, "Exterior")
        fun slot(id: Int) = activity.cell("Front view").findViewById<View>(id)
        // Cells are reused, so a slot emptied by a delete comes back for a later photo.
        repeat(3) { round ->
            if (round > 0) {
                // Every round after the first deletes the last photo and waits until the slot
                // shows its add button again.
                slot(R.id.delete).performClick()
                until("photo deleted") { repository.loadPhotos(1004).io().isEmpty() && slot(R.id.addImage).visibility == View.VISIBLE }
            }
            slot(R.id.addImage).performClick()
            idle()
            activity.takePictureInCameraApp()
            until("photo shown") { slot(R.id.image).visibility == View.VISIBLE }
            // The image must show at full alpha in every round, not only the first.
            assertEquals(1f, slot(R.id.image).alpha)
        }
    }

    @Test
    fun filesThroughOpenDocumentStoredListedAndDeleted() {
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a PDF is no image
        val activity = launchSignedIn()
        activity.openSection(ANNA_VIN, "Documents")
        // A PDF and then a PNG are picked; the picker has to ask for PDF, JPEG and PNG only.
        val pdf = File(app.cacheDir, "scan.pdf").apply { writeBytes("%PDF-1.4 registration".toByteArray()) }
        val png = File(app.cacheDir, "scan.png").apply { outputStream().use { picture(300, 200).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        for ((count, file) in listOf(pdf, png).withIndex()) {
            activity.cell("Registration certificate").findViewById<View>(R.id.addFile).performClick()
            idle()
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            assertArrayEquals(arrayOf("application/pdf", "image/jpeg", "image/png"),
                picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // Each pick adds one record before the next starts; count is the loop index, so 0 and
            // then 1.
            until("file stored") { repository.loadPhotos(1004, "documents").io().size == count + 1 }
        }
        until("files listed") { activity.recycler().row("Registration certificate")?.texts()?.size == 3 }
        val stored = repository.loadPhotos(1004, "documents").io().map { File(it.path) }
        assertEquals(2, stored.size)
        // The PDF is stored byte for byte under a .pdf name, while the PNG is turned into WebP.
        val storedPdf = stored.single { it.name.endsWith(".pdf") }
        assertArrayEquals(pdf.readBytes(), storedPdf.readBytes())
        assertTrue(stored.single { it != storedPdf }.isWebp())
        // The PDF is shown by a text starting with "PDF-file".
        assertTrue(activity.cell("Registration certificate").texts().any { it.startsWith("PDF-file") })

        // findViewById takes the first delete button in the cell, and afterwards one record and
        // one file remain.
        activity.cell("Registration certificate").findViewById<View>(R.id.delete).performClick()
        until("one file left") { repository.loadPhotos(1004, "documents").io().size == 1 && stored.count { it.exists() } == 1 }
    }

    @Test
    fun inAppCameraTakesRetakesAndSavesWithComment() {
        val activity = launchSignedIn(MARIA, "inspect-maria")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.openSection(MARIA_VIN, "Overview")
        // With activity checking on, starting an intent that nothing resolves fails, so the in-app
        // camera screen opens in its place.
        shadowOf(app).checkActivities(true) // no camera app on this device
        activity.cell("Overview photos").findViewById<View>(R.id.addImage).performClick()
        activity.waitForDestination(R.id.takePhotoFragment)
        val preview = activity.findViewById<ImageView>(R.id.previewView)
        activity.tap(activity.findViewById(R.id.takePicture))
        until("preview") { preview.visibility == View.VISIBLE && preview.drawable != null }
        // Retake hides the preview, and a second capture shows it again before moving on.
        activity.tap(activity.findViewById(R.id.retakePicture))
        until("camera again") { preview.visibility == View.GONE }
        activity.tap(activity.findViewById(R.id.takePicture))
        until("preview again") { preview.visibility == View.VISIBLE }
        activity.tap(activity.findViewById(R.id.nextButton))
        activity.findViewById<EditText>(R.id.comment).setText("Front bumper")
        activity.tap(activity.findViewById(R.id.sendButton))
        activity.waitForDestination(R.id.inspectionSectionFragment)
        until("photo shown") { activity.recycler().row("Overview photos")?.texts()?.contains("Front bumper") == true }
        val photo = repository.loadPhotos(1005, "overview").io().single()
        assertEquals("overview_photos" to "Front bumper", photo.fieldName to photo.comment)
        assertTrue(File(photo.path).isWebp())
    }

    // --- helpers: the screens as a user sees them ---

    private fun picture(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        .apply { eraseColor(0xFF3366AA.toInt()) }

    /**
     * A file counts as WebP by its extension and a non-zero size; its content isn't parsed.
     */
    private fun File.isWebp() = name.endsWith(".webp") && length() > 0

    /** The camera app: writes its picture to the Uri it was given and reports success. */
    private fun MainActivity.takePictureInCameraApp() {
        // Takes the intent the activity started, checks that it is an image capture, writes a JPEG
        // to its output Uri and answers RESULT_OK with an empty intent, since the picture is
        // already in the Uri.
        val camera = shadowOf(this).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { picture(1600, 1200).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(this).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
    }

    /**
     * Each poll idles the main looper 200 ms before the check, so posted and delayed work moves on
     * between checks; the repeating is left to waitFor.
     */
    private fun until(what: String, condition: () -> Boolean) = waitFor(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        condition()
    }

    /**
     * Gathers the non-empty texts of visible views depth-first in child order; a hidden parent
     * hides its whole subtree.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString()).filter { it.isNotEmpty() }
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Returns the first visible view whose text, or a TextInputLayout whose hint, equals the given
     * text, so fields can be found by their label.
     */
    private fun View.withText(text: String): View? = when {
        visibility != View.VISIBLE -> null
        this is TextView && this.text.toString() == text -> this
        this is TextInputLayout && hint?.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    private fun MainActivity.tap(view: View) {
        // Idling the main looper a second also moves its clock forward, past the click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click debounce
        view.performClick()
        idle()
    }

    private fun MainActivity.tapIn(root: View, text: String) {
        // Labels often sit inside a clickable row, so the lookup climbs from the matching view to
        // the nearest ancestor with a click listener, and fails on !! if there is none.
        until("\"$text\"") { root.withText(text) != null }
        var view = root.withText(text)
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        tap(view!!)
    }

    private fun MainActivity.pickFromPopup(anchor: View, item: String) {
        tap(anchor)
        // The popup's items live in the latest PopupWindow's content view, outside the activity's
        // view tree.
        tapIn(shadowOf(app).latestPopupWindow.contentView, item)
    }

    /**
     * Only attached children are searched, so a row scrolled out of view is not found.
     */
    private fun RecyclerView.row(text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { it.withText(text) != null }

    private fun MainActivity.recycler() = findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Throws if the label's row is not attached.
     */
    private fun MainActivity.cell(label: String) = recycler().row(label)!!

    private fun MainActivity.input(label: String) = (cell(label).findViewById<TextInputLayout>(R.id.inputLayout)).editText!!

    private fun MainActivity.footer(button: Int) {
        val list = recycler()
        // firstNotNullOf throws if no attached row holds the button.
        tap((0 until list.childCount).firstNotNullOf { list.getChildAt(it).findViewById<View>(button) })
    }

    /**
     * A FixedPhotoGrid is listed as its inner photo fields, each under its own label, rather than
     * as one entry.
     */
    private fun MainActivity.shownFields(): List<String> = (recycler().adapter as InspectionFieldsAdapter).fields
        .flatMap { (it.field as? FormField.FixedPhotoGrid)?.photoFields ?: listOf(it.field) }.map { it.label }

    private fun MainActivity.openInspection(vin: String) {
        tapIn(findViewById(R.id.recyclerView), vin)
        waitForDestination(R.id.inspectionFragment)
    }

    private fun MainActivity.openSection(vin: String, title: String) {
        openInspection(vin)
        tapIn(recycler(), title)
        waitForDestination(R.id.inspectionSectionFragment)
        // Waits until the adapter reports its fields loaded and more than two rows are attached
        // before any test looks at the form.
        until("fields") { (recycler().adapter as InspectionFieldsAdapter).fieldsLoaded && recycler().childCount > 2 }
    }
}
