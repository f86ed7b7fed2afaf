/*
 * Tests for the inspection rules, in two groups. The first group works without the app. It parses
 * visibility expressions written as JSON and evaluates them over a small in-memory
 * FormValuesProvider. It also round-trips field values through the Gson adapter, round-trips the
 * stub forms, values, photos and appointments through InspectionsConverter's database rows, and
 * checks the image downscale factor. The second group runs on the app's database. It takes the
 * repository and view models from Kodein, stores the stub forms and appointment 1005 first, and
 * then drives section screens by changing values and reading back the visible fields and the saved
 * values. Each of these tests calls storeFormsAndAppointment before it creates a view model.
 */
package com.cyvatix.app.inspection

import com.cyvatix.app.appointments.gateway.InspectionFieldsAPIResponse
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.domain.expressions.parser.ExpressionNode
import com.cyvatix.app.common.domain.expressions.parser.ExpressionParser
import com.cyvatix.app.common.domain.expressions.parser.ParseException
import com.cyvatix.app.common.domain.form.FieldType
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValueTypeAdapter
import com.cyvatix.app.common.domain.form.FieldValueUnit
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.common.storage.calculate2PoweredDownscaleFactor
import com.cyvatix.app.inspection.domain.FormValuesProvider
import com.cyvatix.app.inspection.repository.InspectionsConverter
import com.cyvatix.app.io
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import com.cyvatix.app.AppTest
import com.cyvatix.app.app.App
import com.cyvatix.app.inspection.repository.InspectionsRepository
import com.cyvatix.app.inspection.ui.section.InspectionSectionViewModel
import com.cyvatix.app.inspection.ui.section.InspectionSectionViewModelArgs
import org.kodein.di.direct
import org.kodein.di.generic.factory
import org.kodein.di.generic.instance
import stubs.server.StubData
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.Executors
import java.util.concurrent.CountDownLatch
import io.reactivex.schedulers.Schedulers
import io.reactivex.plugins.RxJavaPlugins
import com.cyvatix.app.inspection.ui.sections.InspectionFormViewModelArgs
import com.cyvatix.app.inspection.ui.sections.InspectionFormViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel

/** The forms the server stand-in serves, as the app reads them. */
fun stubForms(): List<InspectionFieldsAPIResponse.InspectionTypeSectionsResponse> = Gson().fromJson(
    StubData.load(File("stubs/server/data.json"), Gson()).forms,
    TypeToken.getParameterized(List::class.java, InspectionFieldsAPIResponse.InspectionTypeSectionsResponse::class.java).type)

/**
 * The rules the inspection screens rest on: visibility expressions over the form's values and
 * the car details, the stored value format, the converter's round trips and the image downscale.
 */
class InspectionRulesTest {

    // The FieldValue adapter is registered so that one Gson instance can read expression trees
    // here and can also serve the converter below.
    private val gson = GsonBuilder().registerTypeAdapter(FieldValue::class.java, FieldValueTypeAdapter()).create()
    private val parser = ExpressionParser()

    // Turns JSON into an ExpressionNode tree and then into a rule that offers calculate over a
    // FormValuesProvider and getDynamicParams.
    private fun rule(json: String) = parser.parse(gson.fromJson(json, ExpressionNode::class.java))
    // The args are pasted in unquoted, so each one must already be JSON. For example, op("not",
    // arg("var", "x")) gives {"type":"op","val":"not","args":[{"type":"var","val":"x"}]}.
    private fun op(name: String, vararg args: String) = """{"type":"op","val":"$name","args":[${args.joinToString(",")}]}"""
    // The value is always written as a JSON string, even for int and bool params, so the parser
    // has to convert it by the param type.
    private fun arg(type: String, value: String) = """{"type":"$type","val":"$value"}"""

    // Only condition and damage have field definitions. heated, owners and notes have values with
    // no field behind them, and body_type is a car detail rather than a form value. damage holds
    // id 9, which none of its SelectValues has.
    private val form = FormValuesProvider(
        fields = mapOf(
            "condition" to FormField.SingleSelect(1, "condition", "Condition", null,
                listOf(SelectValue(1, "Good", null), SelectValue(2, "Damaged", null)), null, null),
            "damage" to FormField.MultiSelect(2, "damage", "Damage", null,
                listOf(SelectValue(1, "Scratches", null), SelectValue(2, "Dents", null)), null, null),
        ),
        values = mapOf(
            "condition" to FieldValue.IntValue(value = 2),
            "damage" to FieldValue.IdList(valuesIds = listOf(2, 9)),
            "heated" to FieldValue.BoolValue(value = true),
            "owners" to FieldValue.IntValue(value = 3),
            "notes" to FieldValue.StringValue(value = " "),
        ),
        infoValues = mapOf("body_type" to FieldValue.StringValue(value = "sedan")),
    )

    @Test
    fun eqComparesEachParamTypeWithFormValuesAndCarDetails() {
        // Evaluates eq over the shared form, whose values never change between calls.
        fun eq(first: String, second: String) = rule(op("eq", first, second)).calculate(form)
        assertTrue(eq(arg("var", "condition"), arg("string", "Damaged"))) // select id read as its title
        // Each param type is tried under both of its spellings: str and string, bool and boolean,
        // int and integer.
        assertFalse(eq(arg("var", "condition"), arg("str", "Good")))
        // Of the ids 2 and 9, only 2 matches a title, "Dents", and that is enough for eq to hold
        // on a multi-select.
        assertTrue(eq(arg("var", "damage"), arg("str", "Dents"))) // unknown id 9 dropped
        assertTrue(eq(arg("var", "heated"), arg("bool", "true")))
        assertFalse(eq(arg("var", "heated"), arg("boolean", "false")))
        assertTrue(eq(arg("var", "owners"), arg("int", "3")))
        assertFalse(eq(arg("var", "owners"), arg("integer", "1")))
        assertTrue(eq(arg("info", "body_type"), arg("str", "sedan")))
        assertFalse(eq(arg("info", "fuel_type"), arg("str", "sedan"))) // missing detail
        // A missing value does not equal the empty string, but is_empty on the same missing value
        // holds (see the next test).
        assertFalse(eq(arg("var", "missing"), arg("str", "")))
    }

    @Test
    fun logicalOperatorsAndIsEmpty() {
        val damaged = op("eq", arg("var", "condition"), arg("str", "Damaged"))
        val oneOwner = op("eq", arg("var", "owners"), arg("int", "1"))
        // A value of a single space counts as empty.
        assertTrue(rule(op("is_empty", arg("var", "notes"))).calculate(form)) // blank text
        assertTrue(rule(op("is_empty", arg("var", "missing"))).calculate(form))
        assertFalse(rule(op("is_empty", arg("var", "owners"))).calculate(form))
        assertTrue(rule(op("not", oneOwner)).calculate(form))
        // eq on a missing value is false, so its negation holds.
        assertTrue(rule(op("not", op("eq", arg("var", "missing"), arg("int", "0")))).calculate(form))
        // condition is Damaged but owners is 3, so the and fails while the or below holds.
        assertFalse(rule(op("and", damaged, oneOwner)).calculate(form))
        assertTrue(rule(op("or", oneOwner, damaged)).calculate(form))
        // The and takes three operands here, so it is not limited to two.
        val combined = rule(op("and", damaged, op("not", op("is_empty", arg("var", "notes"))), op("eq", arg("info", "body_type"), arg("str", "x"))))
        // Only var names are collected, including those nested under not and is_empty. body_type,
        // an info param, is left out.
        assertEquals(setOf("condition", "notes"), combined.getDynamicParams())
    }

    @Test
    fun parserRejectsUnknownOperatorsParamsAndEmptyLists() {
        // The cases are an unknown operator, an unknown param type, a bare param with no operator
        // around it, and an and or an or with no operands.
        for (json in listOf(op("xor", damagedArg()), op("eq", arg("date", "1"), arg("str", "1")), arg("str", "x"), op("and"), op("or"))) {
            // The JSON is the assertion message, so a failure names the case that parsed.
            assertThrows(json, ParseException::class.java) { rule(json) }
        }
    }

    private fun damagedArg() = op("eq", arg("var", "condition"), arg("str", "Damaged"))

    @Test
    fun fieldValueAdapterWritesRawValuesAndReadsThemBack() {
        for (value in listOf(FieldValue.IntValue(value = 42), FieldValue.StringValue(value = "text"),
            FieldValue.BoolValue(value = false), FieldValue.IdList(valuesIds = listOf(1, 3)))) {
            // These values use the default id, key and unit. The adapter writes only the raw
            // value, so nothing else has to survive the round trip.
            assertEquals(value, gson.fromJson(gson.toJson(value, FieldValue::class.java), FieldValue::class.java))
        }
        // The id 7, the key "k" and the unit 2 are all dropped from the output.
        assertEquals("[1,3]", gson.toJson(FieldValue.IdList(7, "k", listOf(1, 3), 2), FieldValue::class.java))
        // A JSON string stays a StringValue even when its text is a number.
        assertEquals(FieldValue.StringValue(value = "5"), gson.fromJson("\"5\"", FieldValue::class.java))
        // A float, an object and a mixed array each read as null rather than throwing.
        for (bad in listOf("1.5", "{\"a\":1}", "[1,\"x\"]")) assertNull(bad, gson.fromJson(bad, FieldValue::class.java))
    }

    // Shares the parser and gson above, so stored expressions and values are read the same way the
    // tests above read them.
    private val converter = InspectionsConverter(parser, gson)

    @Test
    fun formsRoundTripThroughTheDatabaseRows() {
        // The rows cover every inspection type in the stub forms. The filters keep only
        // "standard".
        val (sectionRows, fieldRows) = converter.formsToDatabase(stubForms())
        val sections = converter.fromDatabase(sectionRows.filter { it.type == "standard" }, fieldRows.filter { it.inspectionType == "standard" })
        // The sections come back in their stored order, with indexes 0, 1 and 2.
        assertEquals(listOf("exterior" to 0, "interior" to 1, "documents" to 2), sections.map { it.id to it.index })
        val fields = sections.flatMap { it.fields }.associateBy { it.key }
        assertEquals(listOf("body_condition", "body_damage", "damage_photos", "front_photo"), sections[0].fields.map { it.key })
        assertEquals(listOf(FieldValueUnit(1, "km"), FieldValueUnit(2, "mi")), fields.getValue("mileage").units)
        assertEquals(listOf("application/pdf", "image/jpeg", "image/png"), fields.getValue("registration_scan").mimeTypes)
        assertEquals(FieldType.SwitchSelect, (fields.getValue("seat_heating_works") as FormField.SingleSelect).type)
        // The last value of body_damage has its own active rule, which holds for a convertible.
        val softTop = (fields.getValue("body_damage") as FormField.MultiSelect).values.last()
        val convertible = FormValuesProvider(fields, emptyMap(), mapOf("body_type" to FieldValue.StringValue(value = "convertible")))
        assertTrue(softTop.isActive!!.calculate(convertible))
        // With no form values at all, body_damage stays hidden even for a convertible.
        assertFalse(fields.getValue("body_damage").isVisible!!.calculate(convertible))
        assertEquals(setOf("owners_count"), fields.getValue("ownership_notes").isVisible!!.getDynamicParams())
    }

    @Test
    fun valuesPhotosAndAppointmentsRoundTrip() {
        val values = listOf(FieldValue.IntValue(201, "mileage", 12, 2), FieldValue.StringValue(204, "notes", "ok"),
            FieldValue.BoolValue(202, "heated", true), FieldValue.IdList(102, "damage", listOf(1, 2)))
        // The values for appointment 1004 are stored under the interior section, keyed by field
        // key.
        val rows = converter.valuesToDatabase(1004, "interior", values.associateBy { it.fieldKey })
        val photo = Photo(dbId = 5, path = "/p/1.webp", comment = "c", sectionId = "exterior", fieldId = 103, fieldName = "damage_photos", isUploaded = true)
        // The rows are grouped by section. exterior appears only because of the photo, which shows
        // that a section with photos but no values still gets a snapshot.
        val snapshots = converter.fromDatabase(rows, listOf(converter.photoToDatabase(1004, photo)))
        assertEquals(setOf("interior", "exterior"), snapshots.keys)
        val read = snapshots.getValue("interior").values
        assertEquals(values, values.map { read.getValue(it.fieldKey) })
        // The field id and the unit id, such as unit 2 on mileage, must survive the rows as well.
        assertEquals(values.map { it.fieldId to it.unitId }, values.map { read.getValue(it.fieldKey).let { v -> v.fieldId to v.unitId } })
        assertEquals(listOf(photo), snapshots.getValue("exterior").photos)

        val appointment = Appointment(1004, "BMW", "320d", "VIN", "+1", "Mary", "standard", Date(1000),
            mapOf("year" to FieldValue.StringValue(0, "year", "2017")), InspectionStatus.ASSIGNED)
        // The active-appointment rows and the archive row both convert back to an equal
        // Appointment, car details included.
        assertEquals(appointment, converter.fromDatabase(converter.appointmentsToDatabase(listOf(appointment)).single()))
        assertEquals(appointment, converter.fromDatabase(converter.archiveAppointmentToDatabase(appointment)))
    }

    @Test
    fun downscaleFactorIsThePowerOfTwoKeepingTheLongSideUnderTwiceTheLimit() {
        // With a limit of 2000: 1000 and 3999 give 1, 4000 and 7999 give 2, and 8000 gives 4, so
        // 8000 / 4 = 2000. A negative size gives 1, and so does a zero limit.
        assertEquals(listOf(1, 1, 2, 2, 4, 1, 1),
            listOf(1000, 3999, 4000, 7999, 8000, -1).map { calculate2PoweredDownscaleFactor(2000, it) } +
                calculate2PoweredDownscaleFactor(0, 5000))
    }
}

/**
 * The section screen's visible fields as values change, over the app's database.
 */
class SectionVisibilityTest : AppTest() {

    /**
     * Read on each access, so it always uses the current test's App.
     */
    private val kodein get() = (app as App).kodein.direct


    /**
     * Each call builds a new view model for appointment 1005, form "express", opened at the given
     * section.
     */
    private fun section(id: String) = kodein.factory<InspectionSectionViewModelArgs, InspectionSectionViewModel>()
        .invoke(InspectionSectionViewModelArgs(1005, "express", id))

    /**
     * The keys of the fields currently visible, taken from loadFieldsAndValues(false) through
     * io().
     */
    private fun InspectionSectionViewModel.shown() = loadFieldsAndValues(false).io().map { it.field }

    private val repository get() = kodein.instance<InspectionsRepository>()

    /**
     * The stored appointment carries the car details transmission=manual and fuel_type=petrol,
     * which the section rules below read as info params.
     */
    private fun storeFormsAndAppointment() {
        repository.replaceInspectionForms(stubForms()).io()
        val details = mapOf("transmission" to "manual", "fuel_type" to "petrol").mapValues { FieldValue.StringValue(0, it.key, it.value) }
        repository.replaceAppointments(listOf(Appointment(1005, "VW", "Golf", "VIN", "+1", "Laura", "express", Date(),
            details, InspectionStatus.ASSIGNED))).io()
    }

    @Test
    fun visibleFieldsFollowTheValuesAndHiddenValuesAreNotSaved() {
        storeFormsAndAppointment()

        val overview = section("overview")
        // Subscribed before any change, so every visibility trigger is recorded.
        val triggers = overview.listenToVisibilityRulesTrigger().test()
        // Destructuring takes the first visible field, exterior_ok.
        val (exteriorOk) = overview.shown()
        assertEquals(listOf("exterior_ok", "overview_photos"), overview.shown().map { it.key }) // gearbox: automatic only
        overview.updateSwitchValue(exteriorOk, false)
        // Once exterior_ok is off, exterior_issues becomes the second visible field.
        val issues = overview.shown()[1]
        assertEquals(listOf("exterior_ok", "exterior_issues", "overview_photos"), overview.shown().map { it.key })
        overview.updateTextInputValue(issues, FieldValue.StringValue(issues.id, issues.key, "Dent"))
        overview.updateSwitchValue(exteriorOk, true)
        assertEquals(listOf("exterior_ok", "overview_photos"), overview.shown().map { it.key })
        // Only the two changes to exterior_ok emitted. The text entered into exterior_issues
        // caused no trigger.
        triggers.assertValues("exterior_ok", "exterior_ok")
        overview.saveSectionValues("overview")
        waitFor("saved") { repository.loadSectionFieldValues(1005, "overview").io().values.isNotEmpty() }
        // The "Dent" typed into exterior_issues is not stored, because the field was hidden again
        // before the save.
        assertEquals(setOf("exterior_ok"), repository.loadSectionFieldValues(1005, "overview").io().values.keys)

        val engine = section("engine")
        val photos = engine.shown().last() as FormField.FixedPhotoGrid // photo fields grouped last
        // The photo fields are folded into one grid at the end, and the grid's key is empty.
        assertEquals(listOf("engine_start", "odometer", ""), engine.shown().map { it.key })
        assertEquals(listOf("odometer_photo"), photos.photoFields.map { it.key })
        val odometer = engine.shown()[1]
        // An odometer reading of 0 hides the grid that holds odometer_photo.
        engine.updateIntegerInputValue(odometer, FieldValue.IntValue(odometer.id, odometer.key, 0))
        assertEquals(listOf("engine_start", "odometer"), engine.shown().map { it.key })
    }

    @Test
    fun valuesSavedAsTheScreenClosesAreWritten() {
        storeFormsAndAppointment()
        val store = ViewModelStore()
        // The view model comes from a ViewModelStore, so that store.clear() can end its life as a
        // closing screen would.
        val overview = ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = section("overview") as T
        }).get(InspectionSectionViewModel::class.java)
        val (exteriorOk) = overview.shown()
        overview.updateSwitchValue(exteriorOk, true)
        // Background work waits until the screen has gone, as it may on a busy device.
        val gate = CountDownLatch(1)
        // The first task blocks on the latch, so every task queued after it on this single thread
        // waits until countDown.
        val io = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }
        // While the handler is set, any work the save places on the io scheduler runs on the gated
        // executor.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        try {
            overview.saveSectionValues("overview")
            // Clears the view model while its save is still held behind the gate.
            store.clear()
        } finally {
            // Restored in finally, so other code and later tests get the normal io scheduler again
            // even if the save throws.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        gate.countDown()
        waitFor("saved") { repository.loadSectionFieldValues(1005, "overview").io().values.isNotEmpty() }
        // Frees the executor's thread once the written values have been seen.
        io.shutdown()
    }

    @Test
    fun aFailedSectionsLoadEndsTheLoadingState() {
        storeFormsAndAppointment()
        // The argument 999 matches no stored appointment, so loading the sections fails.
        val sections = kodein.factory<InspectionFormViewModelArgs, InspectionFormViewModel>()
            .invoke(InspectionFormViewModelArgs(999, "express", null)) // no such appointment
        sections.loadSections()
        // Waits for the first false loading state. If loading never ends, the timeout throws after
        // 10 seconds instead of hanging.
        assertFalse(sections.listenToLoadingState().filter { !it }.timeout(10, TimeUnit.SECONDS).blockingFirst())
    }
}
