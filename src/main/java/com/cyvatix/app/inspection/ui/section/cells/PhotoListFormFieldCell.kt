/*
 * Shows a variable number of photos in a FlowLayout followed by a permanent add button that stays
 * last. Photo views are reused by position, and new ones are inserted before the button. The add
 * handler is set once and reads the state bound at click time. Photo and delete handlers are set
 * again on each bind. Deleting replaces the bound photo list at once, then shrinks and fades the
 * view before removing it.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEach
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.ui.image.RoundedImageView
import com.cyvatix.app.common.ui.layout.FlowLayout
import com.cyvatix.app.inspection.ui.section.FormFieldState
import com.squareup.picasso.Picasso
import java.io.File

class PhotoListFormFieldCell(view: View, private val delegate: IPhotoListFormFieldCellDelegate) : BaseFormFieldCell(view) {

  private val labelView: TextView = view.findViewById(R.id.label)
  private val imagesContainer: FlowLayout = view.findViewById(R.id.imagesLayout)
  private val filledView: View = view.findViewById<LinearLayout>(R.id.container)

  init {
    // The add button already lives inside imagesContainer. Resolving formFieldState at click time
    // keeps this single listener correct after the cell is rebound.
    imagesContainer.findViewById<ImageView>(R.id.addImage).setOnClickListener {
      formFieldState?.let { state -> delegate.addPhotoClicked(state.field) }
    }
  }

  override fun bind(state: FormFieldState) {
    super.bind(state)
    labelView.text = state.field.label
    displayPhotos(state.photos ?: emptyList())
  }

  private fun displayPhotos(photos: List<Photo>) {
    imagesContainer.visibility = View.VISIBLE
    filledView.isSelected = photos.isNotEmpty()
    val currentChildCount = imagesContainer.childCount
    // The last child is the "add photo" button, which is always kept
    if (photos.size + 1 < currentChildCount) {
      // With 2 photos and 5 children (4 photos plus the add button), removeViews(2, 2) drops
      // indexes 2 and 3, leaving photo, photo, add.
      imagesContainer.removeViews(photos.size + 1 - 1, currentChildCount - (photos.size + 1))
    }
    val inflater = LayoutInflater.from(itemView.context)
    photos.forEachIndexed { i, photo ->
      val photoContainer = if (i >= currentChildCount - 1) {
        inflater.inflate(R.layout.block_photo, imagesContainer, false).also { container ->
          imagesContainer.addView(container, imagesContainer.childCount - 1)
        }
      } else {
        imagesContainer.getChildAt(i)
      }
      photoContainer.findViewById<TextView>(R.id.comment).text = photo.comment
      // Picasso reloads only when the photo tagged on the view differs by equality.
      if (photoContainer.findViewById<RoundedImageView>(R.id.image).tag != photo) {
        photoContainer.findViewById<RoundedImageView>(R.id.image).tag = photo
        Picasso.get().load(File(photo.path)).centerCrop().fit().into(photoContainer.findViewById<RoundedImageView>(R.id.image))
      }
      photoContainer.findViewById<RoundedImageView>(R.id.image).setOnClickListener {
        // The field comes from the state bound when the tap happens.
        formFieldState?.let { state -> delegate.photoClicked(state.field, photo) }
      }
      photoContainer.findViewById<ImageView>(R.id.delete).setOnClickListener {
        deletePhoto(photo, photoContainer)
      }
    }
    updatePhotosWidths()
  }

  private fun deletePhoto(photo: Photo?, photoContainer: View) {
    formFieldState?.let {
      photo?.let { p -> delegate.deletePhotoClicked(it.field, p) }
      // The view is removed only when the animation ends. The filled mark then follows the
      // filtered list, for example false after deleting the last photo.
      it.photos?.filter { p -> p != photo }?.let { updatedPhotos ->
        photoContainer
          .animate()
          .alpha(0f)
          .scaleX(0f)
          .scaleY(0f)
          .setDuration(150)
          .setInterpolator(DecelerateInterpolator())
          .withEndAction {
            imagesContainer.removeView(photoContainer)
            filledView.isSelected = updatedPhotos.isNotEmpty()
          }
        it.photos = updatedPhotos
      }
    }
  }

  private fun updatePhotosWidths() {
    // Same width arithmetic as the grid cell. Here forEach also sizes the add button, since it is
    // a child too.
    val availableWidth = itemView.resources.displayMetrics.widthPixels -
      itemView.resources.getDimensionPixelSize(R.dimen.space_s) * 2 -
      itemView.resources.getDimensionPixelSize(R.dimen.space_xs) * 2
    val horizontalSpacing = imagesContainer.mHorizontalSpacing

    val targetWidth = itemView.resources.getDimensionPixelSize(R.dimen.photo_container_width)
    val availableWidthIncludingOneSpacing = availableWidth + horizontalSpacing
    val elementsInRow = availableWidthIncludingOneSpacing / (targetWidth + horizontalSpacing)
    val itemWidth = availableWidthIncludingOneSpacing / elementsInRow.coerceAtLeast(2) - horizontalSpacing - 1

    imagesContainer.forEach {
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
    val LAYOUT = R.layout.cell_form_photo_list
  }
}
