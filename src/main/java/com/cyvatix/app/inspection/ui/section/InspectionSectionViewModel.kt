/*
 * Runs one section of an inspection form. It loads the section's fields and stored answers, hides
 * fields whose visibility expressions evaluate to false, and keeps edits in memory until
 * saveSectionValues writes them. loadFieldsAndValues must run before the edit, photo and file
 * methods, because it fills appointment, allFields, sectionFields, expressionsFieldKeys,
 * inspectionFormValues and sectionValues, and those methods and formFieldsProvider read them. Each
 * edit goes through notifyFieldValueChanged, which emits the field key when an expression refers
 * to it, so the UI can reload the visible fields. Loads and file saves push true and false into a
 * loading processor that the UI observes.
 */
package com.cyvatix.app.inspection.ui.section

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.expressions.IForm
import com.cyvatix.app.common.domain.form.FieldType
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FieldValuesSnapshot
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.inspection.domain.InspectionInteractor
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.io.File
import timber.log.Timber

class InspectionSectionViewModel(
    private val interactor: InspectionInteractor,
    private val args: InspectionSectionViewModelArgs,
    val prefs: UserPreferences
) : ViewModel() {

    /**
     * Set by loadSectionFields; until then getReadOnlyValue finds no car details and returns null
     * for every key.
     */
    private var appointment: Appointment? = null
    private var isChanged: Boolean = false
    /**
     * A BehaviorProcessor replays the latest loading flag, so a subscriber that arrives during a
     * load still sees true.
     */
    private val loadingStateObservable = BehaviorProcessor.create<Boolean>()
    /**
     * A PublishProcessor does not replay, so only subscribers present at the time of an edit
     * receive its field key.
     */
    private val fieldVisibilityUpdatesObservable = PublishProcessor.create<String>()
    /**
     * Field keys from every section of the inspection type, so expressions can turn select ids
     * into titles for fields outside this section.
     */
    private var allFields: Map<String, FormField> = emptyMap()
    private var sectionFields = emptyList<FormField>()
    /**
     * Answers for the whole inspection; getFieldValue falls back to them when this section has no
     * value for a key.
     */
    private var inspectionFormValues = emptyMap<String, FieldValue>()
    /**
     * The working copy of this section's answers and photos; edits replace it with copies, but
     * photos is reassigned in place.
     */
    private var sectionValues = FieldValuesSnapshot(emptyMap(), emptyList())
    /**
     * Keys that any visibility expression in this section reads; edits to other fields emit
     * nothing.
     */
    private var expressionsFieldKeys: Set<String> = emptySet()

    // Resolves field values for the visibility expressions
    private val formFieldsProvider = object : IForm {
        // Section answers win over inspection-wide ones. Select ids are turned into option titles
        // so that expressions compare text; for example, IntValue 3 on a SingleSelect whose option
        // 3 is titled "Yes" yields "Yes", and an id with no matching option yields the number
        // itself.
        override fun getFieldValue(key: String): Any? {
            val value = sectionValues.values[key] ?: inspectionFormValues[key] ?: return null
            return when (value) {
                is FieldValue.IntValue -> {
                    val formField = allFields[key]
                    if (formField is FormField.SingleSelect) {
                        val id = value.value.toInt()
                        val selectValue: SelectValue? = formField.values.find {
                            it.id == id
                        }
                        selectValue?.title ?: value.value
                    } else {
                        value.value
                    }
                }
                is FieldValue.StringValue -> value.value
                is FieldValue.IdList -> {
                    val formField = allFields[key]
                    if (formField is FormField.MultiSelect) {
                        // Ids with no matching option are dropped, so [2, 9] with only option 2
                        // present gives a one-title list.
                        value.valuesIds.mapNotNull { valueId ->
                            formField.values.find { it.id == valueId.toInt() }
                        }.map { it.title }
                    } else {
                        value.valuesIds
                    }
                }
                is FieldValue.BoolValue -> value.value
                is FieldValue.NullValue -> null
            }
        }

        // Read-only values come from the appointment's car details, not from form answers, and are
        // returned raw, without title lookup.
        override fun getReadOnlyValue(key: String): Any? {
            return when (val value = appointment?.carDetails?.get(key)) {
                is FieldValue.IntValue -> value.value
                is FieldValue.StringValue -> value.value
                is FieldValue.IdList -> value.valuesIds
                is FieldValue.BoolValue -> value.value
                is FieldValue.NullValue, null -> null
            }
        }
    }

    /**
     * Once sectionFields is non-empty, the cached list is returned and neither the appointment nor
     * the fields are fetched again; a section with no fields is fetched on every call.
     */
    private fun loadSectionFields(): Single<List<FormField>> {
        return when {
            sectionFields.isNotEmpty() -> Single.just(sectionFields)
            else -> interactor.loadInspection(args.appointmentId).flatMap { appointment ->
                this.appointment = appointment
                interactor.loadFormFields(args.inspectionType)
                    .doOnSuccess { fieldsMap ->
                        allFields = fieldsMap.flatMap {
                            it.value
                        }.map {
                            it.key to it
                        }.toMap()
                    }
                    .map { fieldsMap ->
                        sectionFields = fieldsMap[args.sectionId] ?: emptyList()
                        // Fields without an expression contribute nothing; the result decides
                        // which edits notifyFieldValueChanged emits.
                        expressionsFieldKeys = sectionFields.flatMap { it.isVisible?.getDynamicParams() ?: emptyList() }.toSet()
                        sectionFields
                    }
            }
        }
    }

    fun listenToVisibilityRulesTrigger(): Flowable<String> {
        return fieldVisibilityUpdatesObservable
    }

    /**
     * Values are fetched when forced or when the section has no answers yet, so an unanswered
     * section is fetched on every call. Form values are set first, then section values, then the
     * photos are attached, so the provider sees inspection-wide values before the section snapshot
     * replaces the old one.
     */
    private fun loadValues(forceReload: Boolean): Single<FieldValuesSnapshot> {
        return when {
            forceReload || sectionValues.values.isEmpty() -> interactor.loadInspectionFormValues(args.appointmentId)
                .flatMap { values ->
                    inspectionFormValues = values
                    interactor.loadInspectionSectionValues(args.appointmentId, args.sectionId)
                }
                .flatMap {
                    sectionValues = it
                    interactor.loadInspectionSectionPhotos(args.appointmentId, args.sectionId)
                        .map { photos ->
                            it.photos = photos
                            it
                        }
                }
            else -> Single.just(sectionValues)
        }
    }

    /**
     * If the current id is not found, indexOfFirst gives -1 and the first section is returned; on
     * the last section the index is out of range, and map delivers the exception as the Single's
     * error.
     */
    fun getNextSection(): Single<InspectionSection> {
        return interactor.loadSections(args.inspectionType).map {
            val sectionIndex = it.indexOfFirst { section ->
                section.id == args.sectionId
            }
            val nextIndex = sectionIndex + 1
            it[nextIndex]
        }
    }

    /**
     * On the first section the index becomes -1 and the Single fails; an unknown id gives -2 and
     * fails the same way.
     */
    fun getPreviousSection(): Single<InspectionSection> {
        return interactor.loadSections(args.inspectionType).map {
            val sectionIndex = it.indexOfFirst { section ->
                section.id == args.sectionId
            }
            val previousIndex = sectionIndex - 1
            it[previousIndex]
        }
    }

    fun listenToAppointmentChanges(): Single<Appointment> {
        return interactor.loadInspection(args.appointmentId)
    }

    /**
     * Fields load first and values second; visibility is checked after loadValues has refreshed
     * sectionValues, so expressions see the fresh answers. A field with no expression counts as
     * visible. Every photo-type state is removed and a single FixedPhotoGrid holding all of their
     * fields and photos is appended, so the grid always comes last whatever the original order of
     * the fields.
     */
    fun loadFieldsAndValues(forceReload: Boolean): Single<List<FormFieldState>> {
        return loadSectionFields()
            .flatMap { fields ->
                loadValues(forceReload).map { sectionValues ->
                    fields.filter { field ->
                        field.isVisible?.calculate(formFieldsProvider) != false
                    }.map { field ->
                        FormFieldState(
                            field = field,
                            value = sectionValues.values[field.key],
                            photos = sectionValues.photos.filter { photo ->
                                photo.fieldName == field.key
                            }
                        )
                    }.let { states ->
                        // group photo fields into one
                        if (states.any { it.field.type == FieldType.Photo }) {
                            val result = states.filter {
                                it.field.type != FieldType.Photo
                            }.toMutableList()
                            val photos = states.filter {
                                it.field.type == FieldType.Photo
                            }
                            // Every field typed Photo must be a FormField.Photo instance;
                            // otherwise the cast throws and the Single fails.
                            val photoFields = photos.map { it.field as FormField.Photo }
                            val photoList = photos.flatMap { it.photos ?: emptyList() }
                            result.add(
                                FormFieldState(
                                    FormField.FixedPhotoGrid(photoFields),
                                    null,
                                    photoList
                                )
                            )
                            result
                        } else {
                            states
                        }
                    }
                }
            }
            .doOnSubscribe {
                loadingStateObservable.onNext(true)
            }
            .doFinally {
                loadingStateObservable.onNext(false)
            }
    }

    /**
     * Uses the same visibility rule as loadFieldsAndValues, against the current in-memory answers.
     */
    private fun getVisibleFields(): List<FormField> {
        return sectionFields.filter { field ->
            field.isVisible?.calculate(formFieldsProvider) != false
        }
    }

    /**
     * Answers of fields that are hidden at save time are removed from sectionValues itself, not
     * just from what is written, so they stay gone if the field later becomes visible. The
     * sectionId argument, not args.sectionId, picks the section that is saved.
     */
    fun saveSectionValues(sectionId: String) {
        sectionFields.map {
            it to (it.isVisible?.calculate(formFieldsProvider) != false)
        }.let {
            // remove not visible fields from result values
            if (it.any { pair -> !pair.second }) {
                val hiddenFields = it.filter { pair -> !pair.second }.map { pair -> pair.first.key }.toSet()
                sectionValues = sectionValues.copy(
                    values = sectionValues.values.filterKeys { key ->
                        key !in hiddenFields
                    }
                )
            }
        }
        // The save is not returned to the caller, and errors are only logged. It is not disposed
        // in onCleared: the screen saves as it closes, and the answers must still be written.
        interactor.saveInspectionSectionValues(args.appointmentId, sectionId, sectionValues)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({

            }, Timber::e)
    }

    /**
     * With ids [1, 4], removing option 4 stores [1] and notifies; removing an absent id changes
     * nothing and emits nothing. If the field has no list yet, an empty IdList is stored.
     */
    fun removeMultiSelectValue(field: FormField, value: SelectValue) {
        if (field !is FormField.MultiSelect) {
            return
        }
        val ids = (sectionValues.values[field.key] as? FieldValue.IdList)?.valuesIds
        val updatedIds = ids?.filter { id ->
            id != value.id
        } ?: emptyList()
        if (ids == null || updatedIds.size != ids.size) {
            sectionValues = sectionValues.let {
                it.copy(
                    values = it.values.toMutableMap().apply {
                        put(field.key, FieldValue.IdList(field.id, field.key, updatedIds))
                    }
                )
            }
            notifyFieldValueChanged(field)
        }
    }

    /**
     * The option id is stored as a Long IntValue, and watchers are notified even when the same
     * option is picked again.
     */
    fun updateSingleSelectValue(field: FormField, value: SelectValue) {
        sectionValues = sectionValues.let {
            it.copy(
                values = it.values.toMutableMap().apply {
                    put(field.key, FieldValue.IntValue(field.id, field.key, value.id.toLong()))
                })
        }
        notifyFieldValueChanged(field)
    }

    /**
     * A null value removes the key instead of storing a null, so checkSectionCompleted then treats
     * the switch as unanswered.
     */
    fun updateSwitchValue(field: FormField, value: Boolean?) {
        sectionValues = sectionValues.let {
            it.copy(
                values = it.values.toMutableMap().also { map ->
                    if (value == null) {
                        map.remove(field.key)
                    } else {
                        map[field.key] = FieldValue.BoolValue(field.id, field.key, value)
                    }
                })
        }
        notifyFieldValueChanged(field)
    }

    /**
     * Nothing happens when the new value equals the stored one. A null or blank text removes the
     * key, so replacing "abc" with " " clears the answer.
     */
    fun updateTextInputValue(field: FormField, fieldValue: FieldValue.StringValue?) {
        val oldValue = sectionValues.values[field.key] as? FieldValue.StringValue
        if (oldValue != fieldValue) {
            sectionValues = sectionValues.let {
                it.copy(
                    values = it.values.toMutableMap().apply {
                        if (fieldValue == null || fieldValue.value.isNullOrBlank()) {
                            remove(field.key)
                        } else {
                            put(field.key, fieldValue)
                        }
                    }
                )
            }
            notifyFieldValueChanged(field)
        }
    }

    /**
     * Same rule as text input, except that only null clears the value.
     */
    fun updateIntegerInputValue(field: FormField, fieldValue: FieldValue.IntValue?) {
        val oldValue = sectionValues.values[field.key] as? FieldValue.IntValue
        if (oldValue != fieldValue) {
            sectionValues = sectionValues.let {
                it.copy(
                    values = it.values.toMutableMap().apply {
                        if (fieldValue == null) {
                            remove(field.key)
                        } else {
                            put(field.key, fieldValue)
                        }
                    }
                )
            }
            notifyFieldValueChanged(field)
        }
    }

    /**
     * The photo leaves the local list at once, before the returned Completable runs; the stored
     * photo is removed only when the caller subscribes to that Completable.
     */
    fun removePhoto(
        field: FormField,
        photo: Photo
    ): Completable {
        val section = sectionValues
        if (section.photos.any {
                it == photo
            }) {
            section.photos = section.photos.filter {
                it != photo
            }
            notifyFieldValueChanged(field)
            checkSectionCompleted(
                getVisibleFields(),
                sectionValues.values
            )
        }
        return interactor.removePhoto(args.appointmentId, args.sectionId, field.key, photo)
    }

    private fun notifyFieldValueChanged(field: FormField) {
        isChanged = true
        if (expressionsFieldKeys.contains(field.key)) {
            fieldVisibilityUpdatesObservable.onNext(field.key)
        }
    }

    /**
     * An empty field list counts as incomplete. Photo, photo-list and file fields need at least
     * one photo with their key, multi-selects need a non-empty IdList, and any other field needs
     * only its key to be present in values.
     */
    private fun checkSectionCompleted(
        fields: List<FormField>,
        values: Map<String, FieldValue>
    ): Boolean {
        return fields.isNotEmpty() && fields.all { field ->
            when (field) {
                is FormField.Photo,
                is FormField.PhotoList,
                is FormField.File -> sectionValues.photos.any { photo ->
                    photo.fieldName == field.key
                }
                is FormField.MultiSelect -> {
                    val fieldValue = sectionValues.values[field.key]
                    fieldValue is FieldValue.IdList && fieldValue.isNotEmpty()
                }
                else -> values.containsKey(field.key)
            }
        }
    }

    /**
     * The completion screen has no stored section of its own, so one is built from the number of
     * sections of the inspection type.
     */
    fun listenToSectionInfo(): Single<InspectionSection> {
        return if (args.sectionId == InspectionSection.completeSectionId) {
            interactor.loadSections(args.inspectionType).map {
                InspectionSection.completeSection(it.size, false)
            }
        } else {
            interactor.loadSection(args.inspectionType, args.sectionId)
        }
    }

    /**
     * Keeps only the newest flag under backpressure and drops repeats, so nested loads that set
     * true twice reach the UI once.
     */
    fun listenToLoadingState(): Flowable<Boolean> {
        return loadingStateObservable
            .onBackpressureLatest()
            .distinctUntilChanged()
    }

    /**
     * True stores the option titled "Ok" in any letter case, or the first option if there is none;
     * first() throws when the field has no options. False stores an empty IdList instead of
     * removing the key.
     */
    fun multiSelectSetOkValue(field: FormField, isOk: Boolean) {
        if (field !is FormField.MultiSelect) {
            return
        }
        val value = when {
            isOk -> listOf(
                (field.values.find { it.title.equals("Ok", ignoreCase = true) }
                    ?: field.values.first()
                ).id
            )
            else -> emptyList<Int>()
        }
        sectionValues = sectionValues.let {
            it.copy(
                values = it.values.toMutableMap().apply {
                    put(field.key, FieldValue.IdList(field.id, field.key, value))
                }
            )
        }
        notifyFieldValueChanged(field)
    }

    /**
     * The photo returned by the interactor is added to the local list only after the file save
     * succeeds; the loading flag is cleared when the save finishes or fails.
     */
    fun addFile(fieldName: String, fileUri: Uri): Completable {
        loadingStateObservable.onNext(true)
        val field = sectionFields.find { it.key == fieldName } ?: return Completable.error(
            RuntimeException("No such field: $fieldName")
        )
        return interactor.saveFile(
            appointmentId = args.appointmentId,
            sectionId = args.sectionId,
            fieldName = field.key,
            fieldId = field.id,
            fileUri = fileUri
        ).flatMapCompletable { photo ->
            Completable.fromRunnable {
                // Builds a new list and assigns it, because photos may be a read-only list that
                // cannot be changed in place.
                sectionValues.let {
                    val oldPhotos = it.photos.toMutableList()
                    oldPhotos.add(photo)
                    sectionValues.photos = oldPhotos
                }
            }
        }.doFinally {
            loadingStateObservable.onNext(false)
        }
    }

    fun createNewFileForCameraResult(field: FormField): File {
        return interactor.createNewFileForCameraResult(
            appointmentId = args.appointmentId,
            sectionId = args.sectionId,
            field = field
        )
    }

    /**
     * Works like addFile but saves an image with its file path and optional comment; the saved
     * photo is appended to sectionValues.photos only on success.
     */
    fun addPhoto(fieldKey: String, imageUri: Uri, filePath: String, comment: String?): Completable {
        loadingStateObservable.onNext(true)
        val field = sectionFields.find { it.key == fieldKey } ?: return Completable.error(
            RuntimeException("No such field: $fieldKey")
        )
        return interactor.savePhoto(
            appointmentId = args.appointmentId,
            sectionId = args.sectionId,
            fieldName = field.key,
            fieldId = field.id,
            fileUri = imageUri,
            filePath = filePath,
            comment = comment
        ).flatMapCompletable { photo ->
            Completable.fromRunnable {
                sectionValues.let {
                    val oldPhotos = it.photos.toMutableList()
                    oldPhotos.add(photo)
                    sectionValues.photos = oldPhotos
                }
            }
        }.doFinally {
            loadingStateObservable.onNext(false)
        }
    }
}
