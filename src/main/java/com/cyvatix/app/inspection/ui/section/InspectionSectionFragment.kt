/*
 * Shows one inspection section as a list of form fields and passes every field edit, photo, file
 * and navigation request from the list cells to InspectionSectionViewModel. The view model's
 * loading, section, appointment and visibility-rule streams are subscribed once the view exists;
 * field states are loaded on resume and after each change, and applied to the adapter with a diff.
 * Camera and file-picker flows keep their pending target field in fields, so the result callbacks
 * know where to attach the result; those fields are written to and read back from the saved-state
 * bundle across recreation. Section values are saved in onStop.
 */
package com.cyvatix.app.inspection.ui.section

import android.Manifest
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.form.FieldType
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.common.storage.GenericFileProvider
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.handleError
import com.cyvatix.app.common.utils.keyboard.hideKeyboard
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.cyvatix.app.inspection.ui.section.cells.IFormFieldsDelegate
import com.cyvatix.app.tracking.logic.permissionGranted
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct
import timber.log.Timber

class InspectionSectionFragment : Fragment(R.layout.fragment_inspection_section), KodeinAware {

	override val kodein: Kodein by kodein()
	/**
	 * Built on first access through a Kodein factory that takes InspectionSectionViewModelArgs, so
	 * the navigation args are read only at that point. The provider keeps the instance per
	 * fragment, so the factory runs only when no stored view model exists yet.
	 */
	private val viewModel: InspectionSectionViewModel by lazy {
		ViewModelProviders.of(this, object : ViewModelProvider.Factory {
			override fun <T : ViewModel> create(modelClass: Class<T>): T {
				val viewModelArgs = InspectionSectionViewModelArgs(
					args.appointmentId,
					args.inspectionType,
					args.sectionId
				)
				// The cast to T is unchecked because the factory returns
				// InspectionSectionViewModel; it holds because get() below asks for exactly that
				// class.
				@Suppress("UNCHECKED_CAST")
				return kodein.direct.dkodein.Factory(
					TT(object : TypeReference<InspectionSectionViewModelArgs>() {}),
					TT(object : TypeReference<InspectionSectionViewModel>() {}),
					null
				).invoke(viewModelArgs) as T
			}
		}).get(InspectionSectionViewModel::class.java)
	}
	private val args: InspectionSectionFragmentArgs by navArgs()
	/**
	 * Key of the field to scroll to after the next load; set before leaving for another screen, so
	 * that returning brings the list back to the same field, and cleared once used.
	 */
	private var scrollToFieldName: String? = null
	/**
	 * Field that the open file-picker result belongs to; kept in the saved state because the
	 * picker may outlive this fragment instance.
	 */
	private var filePickerFieldName: String? = null
	/**
	 * Set just before a photo is saved directly, so that the next onResume skips its forced
	 * reload; cleared there or when the save completes.
	 */
	private var preventReloadOnResume = false
	private var cameraImageUri: Uri? = null
	private var cameraImageFilePath: String? = null
	/** While adding photo, these must be saved & restored in `onSaveInstanceState` and `onViewCreated`. */
	private var newPhotoFieldKey: String? = null
	private var newPhotoFieldId: Int? = null
	private var newPhotoTitle: String? = null
	private var newPhotoCommentAllowed: Boolean? = null
	private var popup: PopupWindow? = null

	/**
	 * Fields are restored before setupViews and loadSectionData so that callbacks registered there
	 * see the pending camera or file state.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// A scroll target set earlier in this instance wins over the highlightField argument,
		// which is used only when nothing else is pending.
		if (scrollToFieldName == null && args.highlightField != null) {
			scrollToFieldName = args.highlightField
		}
		savedInstanceState?.run {
			filePickerFieldName = getString(STATE_FILE_FIELD_NAME, filePickerFieldName)
			// This flag is only defined when ready to launch the camera
			getString(STATE_CAMERA_IMAGE_URI)?.let {
				cameraImageUri = it.toUri()
				cameraImageFilePath = getString(STATE_CAMERA_IMAGE_FILE_PATH)
				newPhotoFieldKey = getString(STATE_PHOTO_FIELD_KEY)
				// getInt and getBoolean return 0 and false for absent keys; the field id is always
				// saved together with the URI, while comment-allowed is saved only when non-null,
				// so a missing value reads back as false.
				newPhotoFieldId = getInt(STATE_PHOTO_FIELD_ID)
				newPhotoCommentAllowed = getBoolean(STATE_PHOTO_COMMENT_ALLOWED)
				newPhotoTitle = getString(STATE_PHOTO_TITLE)
			}
		}
		setupViews()
		loadSectionData()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		filePickerFieldName?.let {
			outState.putString(STATE_FILE_FIELD_NAME, filePickerFieldName)
		}
		// This flag is only defined when ready to launch the camera
		if (cameraImageUri != null && newPhotoFieldKey != null && newPhotoFieldId != null) {
			outState.putString(STATE_CAMERA_IMAGE_URI, cameraImageUri.toString())
			outState.putString(STATE_CAMERA_IMAGE_FILE_PATH, cameraImageFilePath)
			outState.putString(STATE_PHOTO_FIELD_KEY, newPhotoFieldKey)
			outState.putInt(STATE_PHOTO_FIELD_ID, newPhotoFieldId!!)
			newPhotoCommentAllowed?.let {
				outState.putBoolean(STATE_PHOTO_COMMENT_ALLOWED, newPhotoCommentAllowed!!)
			}
			newPhotoTitle?.let {
				outState.putString(STATE_PHOTO_TITLE, newPhotoTitle)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Skips exactly one reload: the flag set by addPhotoToField makes this resume skip the
		// forced reload, and the reload after the photo is saved happens in the addPhoto success
		// callback instead.
		if (preventReloadOnResume) {
			preventReloadOnResume = false
		} else {
			reloadFieldsAndValues(true)
		}
	}

	private fun loadSectionData() {
		// Each stream is wrapped with viewLifecycleOwner, so all four subscriptions are made per
		// view.
		viewModel.listenToLoadingState()
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({ loading ->
				requireView().findViewById<ProgressBar>(R.id.loadingView).isVisible =
					loading
			})
		// A new section object replaces the adapter's section and rebinds every row, as the diff
		// below covers only the field list.
		viewModel.listenToSectionInfo()
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({ section: InspectionSection ->
				requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.let { recyclerViewAdapter ->
					val adapter = recyclerViewAdapter as? InspectionFieldsAdapter
					adapter?.run {
						this.section = section
						notifyDataSetChanged()
					}
				}
			}, { error ->
				Timber.e(error)
			})
		viewModel.listenToAppointmentChanges()
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({ appointment: Appointment ->
				showAppointment(appointment)
			}, { error ->
				Timber.e(error)
			})
		// Rule changes reload fields without forcing values (false), so only field visibility is
		// recomputed.
		viewModel.listenToVisibilityRulesTrigger()
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({
				reloadFieldsAndValues(false)
			}, { error ->
				Timber.e(error)
			})

	}

	/**
	 * Loads field states and merges them into the adapter; forceReloadValues is passed through as
	 * the view model's forceReload, and onResume passes true.
	 */
	private fun reloadFieldsAndValues(forceReloadValues: Boolean) {
		viewModel.loadFieldsAndValues(forceReload = forceReloadValues)
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({ fieldStates: List<FormFieldState> ->
				requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.let { recyclerViewAdapter ->
					val adapter = recyclerViewAdapter as? InspectionFieldsAdapter
					adapter?.run {
						// DiffUtil to reduce the number of items to re-render
						val diffResult = if (fields.isNotEmpty() && fieldStates.isNotEmpty()) {
							DiffUtil.calculateDiff(object : DiffUtil.Callback() {
								/** There is a header item that is always included. */
								private val dummyHeaderItem = FormFieldState(FormField.Switch(
									0, "", "",
									null, null,
									null
								), null, null)
								private val oldList = fields.toMutableList()
									.apply { add(0, dummyHeaderItem) }
								private val newList = fieldStates.toMutableList()
									.apply { add(0, dummyHeaderItem) }

								override fun getOldListSize() = oldList.size
								override fun getNewListSize() = newList.size

								override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
									val oldItem = oldList[oldPos]
									val newItem = newList[newPos]
									return oldItem.field.key == newItem.field.key
								}

								// Photo, PhotoList and File rows compare only their photos,
								// MultiSelect rows compare value and photos, and every other type
								// compares only the value.
								override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
									val oldItem = oldList[oldPos]
									val newItem = newList[newPos]
									return when(oldItem.field.type) {
										FieldType.PhotoList,
										FieldType.File,
										FieldType.Photo -> oldItem.photos == newItem.photos
										FieldType.MultiSelect -> oldItem.value == newItem.value && oldItem.photos == newItem.photos
										else -> oldItem.value == newItem.value
									}
								}
							}, false)
						} else {
							null
						}

						// The adapter's data must be replaced before dispatchUpdatesTo, because
						// the adapter reads the new list while applying the changes.
						fields = fieldStates
						fieldsLoaded = true
						highlightFieldOnce = scrollToFieldName

						if (diffResult != null) {
							diffResult.dispatchUpdatesTo(this)
						} else {
							notifyDataSetChanged()
						}

						scrollToFieldName?.let { scrollToField ->
							// clear the value
							scrollToFieldName = null

							// indexOfFirst gives -1 when the key is missing; the check skips that
							// case and index 0. Positions are shifted by one for the header, so
							// field index 3 scrolls to adapter row 4.
							fields.indexOfFirst{ it.field.key == scrollToField }.let { position ->
								if (position > 0) {
									// scroll to position, making the view more visible
									val listView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
									// 112 dp in pixels: with density 2.0 the target row is placed
									// 224 px below the top edge.
									val scrollOffset = (112 * resources.displayMetrics.density).toInt()
									if (listView.layoutManager is LinearLayoutManager) {
										(listView.layoutManager as LinearLayoutManager)
											.scrollToPositionWithOffset(position + 1, scrollOffset)
									} else {
										listView.scrollToPosition(position + 1)
									}
								}
							}
						}
					}
				}
			}, { error ->
				Timber.e(error)
			})

	}

	private fun showAppointment(appointment: Appointment) {
		requireView().findViewById<TextView>(R.id.titlePanel).text = appointment.vinNumber
	}

	override fun onStop() {
		super.onStop()
		// Persists the section's current values each time the fragment stops, including when it
		// moves to another screen.
		viewModel.saveSectionValues(sectionId = args.sectionId)
	}

	private fun setupViews() {
		requireView().findViewById<TextView>(R.id.titlePanel).setDebouncedOnClickListener {
			hideKeyboard()
			// Tapping the title bar acts as a back button.
			findNavController().popBackStack()
		}
		configureRecyclerView()
	}

	override fun onPause() {
		super.onPause()
		// Close popup (if any)
		popup?.run {
			if (isShowing) {
				dismiss()
			}
		}
		popup = null
	}

	private fun configureRecyclerView() {
		requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
			adapter =
				InspectionFieldsAdapter(
					context = requireContext(),
					sectionIndex = args.sectionIndex,
					totalSections = args.totalSections,
					fieldViewsDelegate = object : IFormFieldsDelegate {
						override fun multiSelectAddClicked(field: FormField) {
							hideKeyboard()
							// Remembered so that the list returns to this field after the
							// multi-select screen pops back.
							scrollToFieldName = field.key
							findNavController().navigateSafe(
								InspectionSectionFragmentDirections.sectionToMultiSelect(
									appointmentId = args.appointmentId,
									inspectionType = args.inspectionType,
									sectionId = args.sectionId,
									sectionIndex = args.sectionIndex,
									totalSections = args.totalSections,
									fieldName = field.key,
									fieldId = field.id
								)
							)
						}

						override fun multiSelectDeleteClicked(field: FormField, value: SelectValue) {
							hideKeyboard()
							viewModel.removeMultiSelectValue(field, value)
						}

						override fun multiSelectSetOkValue(field: FormField, okValue: Boolean) {
							viewModel.multiSelectSetOkValue(field, okValue)
						}

						override fun onSingleSelectValueChanged(
							field: FormField,
							value: SelectValue
						) {
							hideKeyboard()
							viewModel.updateSingleSelectValue(field, value)
						}

						override fun onNextSectionClicked() {
							hideKeyboard()
							// totalSections counts one position beyond the last section for the
							// completion screen: with totalSections 5, section index 3 goes to
							// completion at index 4, while index 2 loads section 3.
							if (args.sectionIndex == args.totalSections - 2) {
								// the current section is the last section, navigate to completion screen
								findNavController().navigateSafe(
									InspectionSectionFragmentDirections.sectionToComplete(
										appointmentId = args.appointmentId,
										inspectionType = args.inspectionType,
										sectionIndex = args.sectionIndex + 1,
										totalSections = args.totalSections
									)
								)
							} else {
								// The next section's id comes from the view model; an error is
								// only logged and the fragment stays on this section.
								viewModel.getNextSection()
									.applyDefaultUIHandlers(viewLifecycleOwner)
									.subscribe({ nextSection: InspectionSection ->
										findNavController().navigateSafe(
											InspectionSectionFragmentDirections.sectionToSection(
												appointmentId = args.appointmentId,
												inspectionType = args.inspectionType,
												sectionId = nextSection.id,
												sectionIndex = args.sectionIndex + 1,
												totalSections = args.totalSections
											)
										)
									}, { error ->
										Timber.e(error)
									})
							}
						}

						override fun onPreviousSectionClicked() {
							hideKeyboard()
							// Index decreases by one; the previous section's id is resolved by the
							// view model.
							viewModel.getPreviousSection()
								.applyDefaultUIHandlers(viewLifecycleOwner)
								.subscribe({ previousSection: InspectionSection ->
									findNavController().navigateSafe(
										InspectionSectionFragmentDirections.sectionToSection(
											appointmentId = args.appointmentId,
											inspectionType = args.inspectionType,
											sectionId = previousSection.id,
											sectionIndex = args.sectionIndex - 1,
											totalSections = args.totalSections
										)
									)
								}, { error ->
									Timber.e(error)
								})
						}

						override fun onChooseSectionClicked() {
							hideKeyboard()
							findNavController().navigateSafe(
								InspectionSectionFragmentDirections.sectionToInspection(
									appointmentId = args.appointmentId,
									inspectionType = args.inspectionType,
									selectedSectionId = args.sectionId
								)
							)
						}

						override fun handlePopupShown(popupWindow: PopupWindow?) {
							// At most one popup is tracked: any open one is dismissed before the
							// new one (or null) is stored.
							popup?.run {
								if (isShowing) {
									dismiss()
								}
							}
							popup = popupWindow
						}

						override fun addPhotoClicked(field: FormField) {
							hideKeyboard()
							scrollToFieldName = field.key
							// Photo fields take a single picture titled with the field label and
							// no comment; other photo-type fields go through the comment screen
							// without a preset title.
							val commentAllowed = field.type != FieldType.Photo
							openExternalCamera(
								field,
								commentAllowed,
								if (!commentAllowed) field.label else null
							)
						}

						override fun deletePhotoClicked(field: FormField, photo: Photo) {
							hideKeyboard()
							removePhoto(field, photo)
						}

						override fun switchValueChanged(field: FormField, newValue: Boolean?) {
							hideKeyboard()
							viewModel.updateSwitchValue(field, newValue)
						}

						override fun textFieldValueChanged(field: FormField, newValue: FieldValue.StringValue?) {
							viewModel.updateTextInputValue(field, newValue)
						}

						override fun integerFieldValueChanged(
							field: FormField,
							newValue: FieldValue.IntValue?
						) {
							viewModel.updateIntegerInputValue(field, newValue)
						}

						override fun addFileClicked(field: FormField) {
							openFilePicker(field)
						}

						override fun photoClicked(field: FormField, photo: Photo) {
							hideKeyboard()
						}

						override fun deleteFileClicked(field: FormField, attachedFile: Photo) {
							hideKeyboard()
							removePhoto(field, attachedFile)
						}

						override fun fileClicked(field: FormField, file: Photo) {
							hideKeyboard()
						}

					})
		}

	}

	/**
	 * Called from the camera result; requires openExternalCamera to have set the URI, file path,
	 * field key and id, which the !! reads below rely on.
	 */
	private fun addPhotoToField() {
		if (cameraImageUri != null && newPhotoFieldKey != null) {
			if (newPhotoCommentAllowed == true) {
				// add photo with comment
				findNavController().navigateSafe(
						InspectionSectionFragmentDirections.sectionToAddPhotoComment(
							appointmentId = args.appointmentId,
							inspectionType = args.inspectionType,
							sectionId = args.sectionId,
							fieldName = newPhotoFieldKey!!,
							fieldId = newPhotoFieldId!!,
							imageUri = cameraImageUri.toString(),
							imageFilePath = cameraImageFilePath!!,
							title = newPhotoTitle
						)
					)
			} else {
				// directly save as file: no user input required
				preventReloadOnResume = true
				// Here no screen change follows, so the forced reload on resume is suppressed and
				// a non-forced reload runs after the photo is stored; errors go to handleError as
				// an AddPhoto failure.
				viewModel.addPhoto(newPhotoFieldKey!!, cameraImageUri!!, cameraImageFilePath!!, comment = null)
					.applyDefaultUIHandlers(viewLifecycleOwner)
					.subscribe({
						preventReloadOnResume = false
						reloadFieldsAndValues(false)
					},{ error ->
						handleError(error, AppAction.AddPhoto)
					})
			}
		}
	}

	private fun addFileToField(fieldName: String, uri: Uri) {
		viewModel.addFile(fieldName, uri)
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({
				// On success the list is reloaded without forcing values; errors are handled as an
				// AttachFile failure.
				reloadFieldsAndValues(false)
			},{ error ->
				handleError(error, AppAction.AttachFile)
			})
	}

	private fun openExternalCamera(field: FormField, includeComment: Boolean, title: String?) {
		// Pending state is stored before anything launches, because the capture result or a
		// permission prompt returns asynchronously and may land in a recreated fragment that
		// restores these values.
		newPhotoCommentAllowed = includeComment
		newPhotoTitle = title
		newPhotoFieldKey = field.key
		newPhotoFieldId = field.id

		// The target file and its content URI are created up front: the camera app writes into
		// cameraImageUri, and the file path is later handed to the view model or the comment
		// screen.
		val file = viewModel.createNewFileForCameraResult(field)
		cameraImageFilePath = file.absolutePath
		cameraImageUri = GenericFileProvider.provideUri(requireContext(), file)

		if (permissionGranted(requireContext(), Manifest.permission.CAMERA)) {
			launchCamera()
		} else {
			permissionRequestLauncher.launch(Manifest.permission.CAMERA)
		}
	}

	// region Open camera

	/**
	 * Action to launch the camera and save the image in the
	 * `uri` set to `cameraImageUri`.
	 */
	private val takePhotoAction =
		registerForActivityResult(ActivityResultContracts.TakePicture()) { successful ->
			if (successful) {
				// A cancelled or failed capture leaves the pending state as is and adds nothing.
				addPhotoToField()
			}
		}

	/**
	 * Action to launch the system file picker and return the uri of the selected
	 * file.
	 */
	private val filePickerLauncher =
		registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
			filePickerFieldName?.let { fieldKey ->
			if (uri != null) {
					addFileToField(fieldKey, uri)
			}
			}
		}

	private fun openFilePicker(field: FormField) {
		filePickerFieldName = field.key
		// Fields without their own MIME list accept PDF, JPEG and PNG documents.
		val mimeTypes: Array<out String> = field.mimeTypes?.toTypedArray()
			?: arrayOf("application/pdf", "image/jpg", "image/jpeg", "image/png")
		filePickerLauncher.launch(mimeTypes)
	}

	/**
	 * Action to request the camera permission.
	 */
	private val permissionRequestLauncher =
		registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
			if (isGranted) {
				// Permission granted, launch the camera
				launchCamera()
			}
		}

	/**
	 * The camera app takes the picture; without one, the in-app camera screen does.
	 */
	private fun launchCamera() {
		try {
			takePhotoAction.launch(cameraImageUri)
		} catch (e: ActivityNotFoundException) {
			// Uses the pending key and id set in openExternalCamera, so this method must only run
			// after it.
			findNavController().navigateSafe(
				InspectionSectionFragmentDirections.sectionToTakePhoto(
					args.appointmentId, args.inspectionType, args.sectionId,
					newPhotoFieldKey!!, newPhotoFieldId!!, newPhotoCommentAllowed == true, newPhotoTitle
				)
			)
		}
	}

	// endregion

	private fun removePhoto(field: FormField, photoTaken: Photo) {
		// Success is only logged.
		viewModel.removePhoto(field, photoTaken)
			.applyDefaultUIHandlers(viewLifecycleOwner)
			.subscribe({
				Timber.d("removed photo: $photoTaken")
			}, { error ->
				Timber.e(error)
			})
	}

	companion object {
		// file picker field
		const val STATE_FILE_FIELD_NAME = "file_field"

		// to add photo to field
		private const val STATE_CAMERA_IMAGE_URI = "camera_image_uri"
		private const val STATE_CAMERA_IMAGE_FILE_PATH = "camera_image_file_path"
		private const val STATE_PHOTO_FIELD_KEY = "photo_field_key"
		private const val STATE_PHOTO_FIELD_ID = "photo_field_id"
		private const val STATE_PHOTO_TITLE = "photo_title"
		private const val STATE_PHOTO_COMMENT_ALLOWED = "photo_comment_allowed"
	}
}
