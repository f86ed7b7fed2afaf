/*
 * Shows one labelled slot per photo sub-field of a FixedPhotoGrid field inside a FlowLayout. Each
 * bind reuses slot views by position, drops surplus ones, and sets each slot to show either its
 * matching photo, with view and delete handlers, or an add button. Every tap goes to the delegate.
 * Deleting replaces the bound state's photo list at once and turns the slot back into an add slot
 * after a fade. Slot widths are recomputed after every bind so that a whole number of slots, at
 * least two, fills the screen width.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.FormField
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.ui.image.RoundedImageView
import com.cyvatix.app.common.ui.layout.FlowLayout
import com.cyvatix.app.inspection.ui.section.FormFieldState
import com.squareup.picasso.Picasso
import java.io.File

class PhotoGridFormFieldCell(view: View, private val delegate: IPhotoListFormFieldCellDelegate) : BaseFormFieldCell(view) {

  private val labelView: TextView = view.findViewById(R.id.label)
  private val imagesContainer: FlowLayout = view.findViewById(R.id.imagesLayout)
  private val filledView: View = view.findViewById<LinearLayout>(R.id.container)

  override fun bind(state: FormFieldState) {
    super.bind(state)
    labelView.text = state.field.label
    (state.field as? FormField.FixedPhotoGrid)?.photoFields?.let { fields ->
      displayPhotos(fields, state.photos ?: emptyList())
    }
  }

  private fun displayPhotos(fields: List<FormField.Photo>, photos: List<Photo>) {
    imagesContainer.visibility = View.VISIBLE
    // Only the counts are compared. For example, 3 fields and 3 photos mark the container as
    // filled.
    filledView.isSelected = fields.size == photos.size
    val currentChildCount = imagesContainer.childCount
    // Trims from the end. With 5 existing slots and 3 fields, removeViews(3, 2) drops indexes 3
    // and 4, so the children match the fields by index.
    if (fields.size < currentChildCount) {
      imagesContainer.removeViews(fields.size, currentChildCount - fields.size)
    }
    val inflater = LayoutInflater.from(itemView.context)
    fields.forEachIndexed { i, field ->
      val photoContainer = if (i >= currentChildCount) {
        inflater.inflate(R.layout.block_photo_cell, imagesContainer, false).also { container ->
          imagesContainer.addView(container)
        }
      } else {
        imagesContainer.getChildAt(i)
      }
      // Matching uses fieldName against the field key, and only the first match is used.
      val photo = photos.firstOrNull { it.fieldName == field.key }
      photoContainer.findViewById<TextView>(R.id.comment).text = field.label
      if (photo != null) {
        photoContainer.findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
        photoContainer.findViewById<ImageView>(R.id.addImage).visibility = View.GONE
        photoContainer.findViewById<ImageView>(R.id.delete).visibility = View.VISIBLE
        // Handlers are reassigned on every bind so they capture this bind's field and photo rather
        // than those from a previous one.
        photoContainer.findViewById<RoundedImageView>(R.id.image).setOnClickListener {
          delegate.photoClicked(field, photo)
        }
        photoContainer.findViewById<ImageView>(R.id.delete).setOnClickListener {
          deletePhoto(field, photo, photoContainer)
        }
        // The tag holds the photo last loaded into this view, so Picasso reloads only when the
        // slot's photo differs by equality.
        if (photoContainer.findViewById<RoundedImageView>(R.id.image).tag != photo) {
          photoContainer.findViewById<RoundedImageView>(R.id.image).tag = photo
          Picasso.get().load(File(photo.path)).centerCrop().fit().into(photoContainer.findViewById<RoundedImageView>(R.id.image))
        }
      } else {
        // An empty slot hides the image and delete views; only the add button stays tappable.
        photoContainer.findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
        photoContainer.findViewById<ImageView>(R.id.addImage).visibility = View.VISIBLE
        photoContainer.findViewById<ImageView>(R.id.delete).visibility = View.GONE
        photoContainer.findViewById<ImageView>(R.id.addImage).setOnClickListener {
          delegate.addPhotoClicked(field)
        }
      }
    }
    // Runs after slots are added or removed so every current child gets the same width.
    updatePhotosWidths()
  }

  /**
   * The slot is kept and turned back into an "add" slot. The state is updated at once, while the
   * views change only after the 150 ms fade, which then restores the image's opacity for the slot's
   * next photo.
   */
  private fun deletePhoto(field: FormField.Photo, photo: Photo?, photoContainer: View) {
    formFieldState?.let {
      photo?.let { delegate.deletePhotoClicked(field, it) }
      // If the state has no photo list, nothing is animated and the state is left unchanged.
      it.photos?.filter { p -> p != photo }?.let { updatedPhotos ->
        photoContainer.findViewById<RoundedImageView>(R.id.image).animate()
          .alpha(0f)
          .setDuration(150)
          .setInterpolator(DecelerateInterpolator())
          .withEndAction {
            photoContainer.findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
            photoContainer.findViewById<RoundedImageView>(R.id.image).alpha = 1f
            photoContainer.findViewById<ImageView>(R.id.addImage).visibility = View.VISIBLE
            photoContainer.findViewById<ImageView>(R.id.delete).visibility = View.GONE
            photoContainer.findViewById<ImageView>(R.id.addImage).setOnClickListener { delegate.addPhotoClicked(field) }
            // The filled mark is cleared because at least one slot is now empty.
            filledView.isSelected = false
          }
        it.photos = updatedPhotos
      }
    }
  }

  private fun updatePhotosWidths() {
    // Worked example with assumed values: width 1080, space_s 16, space_xs 8 give 1080 - 32 - 16 =
    // 1032.
    val availableWidth = itemView.resources.displayMetrics.widthPixels -
      itemView.resources.getDimensionPixelSize(R.dimen.space_s) * 2 -
      itemView.resources.getDimensionPixelSize(R.dimen.space_xs) * 2
    val horizontalSpacing = imagesContainer.mHorizontalSpacing

    val targetWidth = itemView.resources.getDimensionPixelSize(R.dimen.photo_container_width)
    val availableWidthIncludingOneSpacing = availableWidth + horizontalSpacing
    // Adding one spacing lets n items with n-1 gaps fit exactly when n*(target+spacing) <=
    // width+spacing. With spacing 16 and target 300: 1048 / 316 = 3 per row.
    val elementsInRow = availableWidthIncludingOneSpacing / (targetWidth + horizontalSpacing)
    // Continuing the example: 1048 / 3 - 16 - 1 = 332, and 3*332 + 2*16 = 1028 fits in 1032. The
    // floor of two also keeps the divisor from being zero.
    val itemWidth = availableWidthIncludingOneSpacing / elementsInRow.coerceAtLeast(2) - horizontalSpacing - 1

    imagesContainer.children.forEach {
      // Assigning layoutParams back makes the view request a new layout with the changed width.
      with(it.layoutParams) {
        width = itemWidth
        it.layoutParams = this
      }
    }
  }

  companion object {
    /**
     * Layout resource the adapter inflates for this cell.
     */
    val LAYOUT = R.layout.cell_form_photo_grid
  }
}
