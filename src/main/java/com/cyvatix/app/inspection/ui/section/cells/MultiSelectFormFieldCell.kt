/*
 * Renders a multi-select form field as a list cell with an "Ok" toggle, removable value chips and
 * a photo strip, all driven by the FormFieldState held by the base cell. bind maps the stored ids
 * to the field's values. displayChosenValues then picks one of three visual modes, and
 * displayPhotos decides whether the photo strip shows. Each user action first notifies the
 * delegate, then changes the shared state (value ids or photos) in place, and then either rebinds
 * or animates the affected view away. Child views are reused across binds: surplus children are
 * removed and missing ones are inflated.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FieldValue
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.domain.form.SelectValue
import com.cyvatix.app.common.ui.image.RoundedImageView
import com.cyvatix.app.common.ui.layout.FlowLayout
import com.cyvatix.app.inspection.ui.section.FormFieldState
import com.squareup.picasso.Picasso
import java.io.File

class MultiSelectFormFieldCell(
	view: View,
	private val delegate: IMultiSelectFormFieldDelegate
) : BaseFormFieldCell(view) {
	companion object {
		val LAYOUT = R.layout.cell_form_multi_select
	}

	private val labelView = view.findViewById<TextView>(R.id.label)
	private val valuesContainer = view.findViewById<FlowLayout>(R.id.valuesLayout)
	private val imagesContainer = view.findViewById<FlowLayout>(R.id.imagesLayout)
	private val okButton = view.findViewById<TextView>(R.id.okButton)
	private val addButton = view.findViewById<TextView>(R.id.addButton)
	private val filledView = view.findViewById<LinearLayout>(R.id.container)

	/**
	 * Values of the current MultiSelect field, refreshed by bind and addClicked and used to turn
	 * stored ids back into SelectValue objects.
	 */
	private var possibleValues = listOf<SelectValue>()

	init {
		okButton.setOnClickListener {
			setValueOk(!okButton.isSelected)
		}
		addButton.setOnClickListener {
			addClicked()
		}
		// The add-image button is a child of imagesContainer that is wired once here;
		// displayPhotos expects it to stay the last child.
		imagesContainer.findViewById<ImageView>(R.id.addImage).apply {
			setOnClickListener {
				// formFieldState is null before the first bind, so clicks in that window are
				// ignored.
				val state = formFieldState ?: return@setOnClickListener
				delegate.addPhotoClicked(state.field)
			}
		}
	}

	private fun addClicked() {
		val state = formFieldState ?: return
		delegate.multiSelectAddClicked(state.field)
		(state.field as? FormField.MultiSelect)?.apply {
			possibleValues = values
			// Adding a value clears the "Ok" choice
			if(isOkState(state.value.let { (it as? FieldValue.IdList)?.valuesIds?.toSet() }?.let { possibleValues.filter { value -> it.contains(value.id) } } ?: listOf())) {
				// Clearing goes through setValueOk, so the delegate receives
				// multiSelectSetOkValue(false) after multiSelectAddClicked, and the Ok-only id
				// list is emptied.
				setValueOk(false)
			}
		}
	}

	private fun setValueOk(isOk: Boolean) {
		val state = formFieldState ?: return
		val field = (state.field as? FormField.MultiSelect) ?: return
		// Any existing photo blocks the switch in both directions, including turning Ok off.
		if(state.photos?.isNotEmpty() == true) {
			Toast.makeText(itemView.context, R.string.cannot_switch_to_ok_with_damages_photos, Toast.LENGTH_LONG).show()
			return
		}

		// The delegate is told before the local state changes.
		delegate.multiSelectSetOkValue(state.field, isOk)

		// Picks the "Ok" value, falling back to the first one
		val newValuesIds = if(isOk) {
			// The title match ignores case, like isOkState, so "OK" or "ok" is picked as well.
			listOf((field.values.find {
				it.title.equals("Ok", true)
			} ?: field.values.first()).id)
		} else {
			listOf()
		}
		(state.value as? FieldValue.IdList)?.let {
			// The existing IdList is changed in place, so every holder of that object sees the new
			// ids; a new IdList is stored only when none exists.
			it.valuesIds = newValuesIds
		} ?: run {
			state.value = FieldValue.IdList(field.id, field.key, newValuesIds)
		}
		bind(state)
	}

	override fun bind(state: FormFieldState) {
		super.bind(state)
		labelView.text = state.field.label
		when(state.field) {
			is FormField.MultiSelect -> {
				possibleValues = state.field.values
				// The chosen values follow the order of the field's values, not the order they
				// were picked; unknown ids are dropped, and a missing value gives an empty list.
				val chosenValues = possibleValues.let {
					val ids = (state.value as? FieldValue.IdList)?.valuesIds?.toSet()
					ids?.let {
						possibleValues.filter { value -> it.contains(value.id) }
					}
				} ?: listOf()

				displayChosenValues(chosenValues, state.photos ?: emptyList())
				// && binds tighter than ||, so the strip shows when non-Ok values are chosen or
				// when photos exist; a lone [Ok] with no photos hides it.
				displayPhotos(state.photos ?: emptyList(), chosenValues.isNotEmpty() && !isOkState(chosenValues) || state.photos?.isNotEmpty() == true)
			}
			else -> {}
		}
	}

	private fun isOkState(values: List<SelectValue>): Boolean {
		// For example [Ok] is Ok state, while [Ok, Scratch] and [] are not.
		return values.size == 1 && values.first().title.equals("Ok", true)
	}

	private fun displayChosenValues(values: List<SelectValue>, photos: List<Photo>) {
		// There are three modes: nothing chosen, only Ok chosen (add dimmed), and other values
		// chosen (Ok dimmed, chips shown).
		if(values.isEmpty() && photos.isEmpty()) {
			filledView.isSelected = false
			addButton.isEnabled = true
			addButton.alpha = 1f
			okButton.isSelected = false
			okButton.alpha = 1f
			okButton.isEnabled = true
			valuesContainer.visibility = GONE
			imagesContainer.visibility = GONE
		} else if(isOkState(values)) {
			filledView.isSelected = true
			addButton.isEnabled = true
			addButton.alpha = 0.3f
			okButton.isSelected = true
			okButton.alpha = 1f
			okButton.isEnabled = true
			valuesContainer.visibility = GONE
			imagesContainer.visibility = GONE
		} else {
			filledView.isSelected = true
			addButton.isEnabled = true
			addButton.alpha = 1f
			okButton.isSelected = false
			okButton.alpha = 0.3f
			okButton.isEnabled = true
			valuesContainer.visibility = VISIBLE
			imagesContainer.visibility = VISIBLE

			val existingCount = valuesContainer.childCount
			if(existingCount > values.size) {
				// Trims trailing chips, so 5 children and 3 values removes 2 views starting at
				// index 3.
				valuesContainer.removeViews(values.size, existingCount - values.size)
			}
			val inflater = LayoutInflater.from(itemView.context)

			values.forEachIndexed { index, value ->
				val valueView =
					if(index >= existingCount) {
						(inflater.inflate(R.layout.block_multi_select_value, valuesContainer, false) as TextView).also {
							valuesContainer.addView(it)
						}
					} else {
						valuesContainer.getChildAt(index) as TextView
					}
				valueView.apply {
					text = value.title
					isSelected = true
					// The listener is replaced on every bind, so it captures the value now shown
					// at this index.
					setOnClickListener {
						deleteValue(value, valueView)
					}
				}
			}
		}
	}

	private fun deleteValue(value: SelectValue, valueView: TextView) {
		val state = formFieldState ?: return
		delegate.multiSelectDeleteClicked(state.field, value)

		val fieldValue = (state.value as? FieldValue.IdList) ?: FieldValue.IdList(
			state.field.id,
			state.field.key,
			listOf()
		)
		// Removes every occurrence of the deleted id.
		fieldValue.valuesIds = fieldValue.valuesIds.filter { it != value.id }

		valueView.animate()
			.alpha(0f)
			.scaleX(0f)
			.scaleY(0f)
			.setDuration(150)
			.setInterpolator(AccelerateInterpolator())
			.withEndAction {
				valuesContainer.removeView(valueView)
				// Only the chip is removed unless no ids remain; in that case a rebind switches
				// the cell to its empty mode.
				filledView.isSelected = fieldValue.valuesIds.isNotEmpty()
				if(fieldValue.valuesIds.isEmpty()) {
					// Uses the latest state if the cell was rebound during the 150 ms animation.
					bind(formFieldState ?: state)
				}
			}
	}

	private fun displayPhotos(photos: List<Photo>, displayBlock: Boolean) {
		if(!displayBlock) {
			imagesContainer.visibility = GONE
			return
		}
		imagesContainer.visibility = VISIBLE
		// The last child of the container is the "add image" button
		val existingCount = imagesContainer.childCount
		if(photos.size + 1 < existingCount) {
			// Trims surplus photo blocks but keeps the add button: with 4 children (3 photos plus
			// add) and 1 photo, 2 views are removed from index 1.
			imagesContainer.removeViews(photos.size, existingCount - photos.size - 1)
		}
		val inflater = LayoutInflater.from(itemView.context)

		photos.forEachIndexed { index, photo ->
			val photoBlock =
				if(index >= existingCount - 1) {
					inflater.inflate(R.layout.block_photo, imagesContainer, false).also {
						imagesContainer.addView(it, imagesContainer.childCount - 1)
					}
				} else {
					imagesContainer.getChildAt(index)
				}
			photoBlock.findViewById<TextView>(R.id.comment).text = photo.comment
			val imageView = photoBlock.findViewById<RoundedImageView>(R.id.image)

			// The tag remembers the loaded photo, so an equal photo is not reloaded on rebind.
			if(imageView.tag != photo) {
				imageView.tag = photo
				Picasso.get()
					.load(File(photo.path))
					.centerCrop()
					.fit()
					.into(imageView)
			}
			imageView.setOnClickListener {
				val state = formFieldState ?: return@setOnClickListener
				delegate.photoClicked(state.field, photo)
			}
			photoBlock.findViewById<ImageView>(R.id.delete).setOnClickListener {
				val state = formFieldState ?: return@setOnClickListener
				delegate.deletePhotoClicked(state.field, photo)
				// If state.photos is null, the delegate has been told but nothing is animated or
				// changed.
				val filteredPhotos = state.photos?.filter { it != photo } ?: return@setOnClickListener
				photoBlock
					.animate()
					.alpha(0f)
					.scaleX(0f)
					.scaleY(0.5f)
					.setDuration(150)
					.setInterpolator(DecelerateInterpolator())
					.withEndAction {
						imagesContainer.removeView(photoBlock)
						if(filteredPhotos.isEmpty()) {
							bind(formFieldState ?: state)
						}
					}
				// State is updated at once, while the view removal waits for the animation.
				state.photos = filteredPhotos
			}
		}
		updatePhotosWidths()
	}

	// Sizes the photo blocks so that at least two fit in a row
	private fun updatePhotosWidths() {
		// The usable row width is the screen width minus two space_s and two space_xs margins.
		val maxWidth = itemView.resources.displayMetrics.widthPixels -
				itemView.resources.getDimensionPixelSize(R.dimen.space_s) * 2 -
				itemView.resources.getDimensionPixelSize(R.dimen.space_xs) * 2
		val space = imagesContainer.mHorizontalSpacing
		// For example, maxWidth 1000, spacing 10 and photo width 300 give 1010 / 310 = 3 columns.
		// singleWidth is then 336 and newWidth 325. A result of 1 is raised to 2.
		val initialSpacesCount = (maxWidth + space) / (itemView.resources.getDimensionPixelSize(R.dimen.photo_container_width) + space)
		val spacesCount = initialSpacesCount.coerceAtLeast(2)
		val singleWidth = (maxWidth + space) / spacesCount
		val newWidth = singleWidth - space - 1

		// The width is applied to every child, including the add button.
		for(index in 0 until imagesContainer.childCount) {
			val view = imagesContainer.getChildAt(index)
			val layoutParams = view.layoutParams
			layoutParams.width = newWidth
			view.layoutParams = layoutParams
		}
	}
}
