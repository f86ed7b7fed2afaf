/*
 * Shows a labelled form field that holds files as tiles in a flow layout, with an add tile kept
 * last. bind stores the state and rebuilds the tiles from state.photos, reusing existing tiles and
 * inflating missing ones before the add tile. Each tile sends its clicks to the delegate. Deleting
 * tells the delegate first, then shrinks the shared state list and fades the tile out.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.Photo
import com.cyvatix.app.common.ui.image.RoundedImageView
import com.cyvatix.app.common.ui.layout.FlowLayout
import com.cyvatix.app.inspection.ui.section.FormFieldState
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.math.roundToInt

class FileListFormFieldCell(
    view: View,
    private val delegate: IFileListFormFieldCellDelegate
) : BaseFormFieldCell(view) {

    companion object {
        val LAYOUT = R.layout.cell_form_file_list
    }

    private val labelView = view.findViewById<TextView>(R.id.label)
    private val imagesContainer = view.findViewById<FlowLayout>(R.id.imagesLayout)
    private val filledView = view.findViewById<LinearLayout>(R.id.container)

    /**
     * This listener is set once and reads formFieldState at click time, so it does nothing before
     * the first bind.
     */
    init {
        imagesContainer.findViewById<ImageView>(R.id.addFile).setOnClickListener {
            formFieldState?.let { delegate.addFileClicked(it.field) }
        }
    }

    override fun bind(state: FormFieldState) {
        super.bind(state)

        labelView.text = state.field.label
        displayPhotos(state.photos ?: listOf())

    }

    private fun displayPhotos(files: List<Photo>) {
        imagesContainer.visibility = View.VISIBLE
        filledView.isSelected = files.isNotEmpty()

        val count = imagesContainer.childCount
        val requiredCount = files.size + 1
        // Photo tiles come first and the add tile is last. With 4 tiles plus add (count 5) and 2
        // files, requiredCount is 3, so the views at index 2 and 3 are removed and the add tile
        // stays.
        if (requiredCount < count) {
            imagesContainer.removeViews(requiredCount - 1, count - requiredCount)
        }

        val layoutInflater = LayoutInflater.from(itemView.context)
        files.indices.forEach { i ->
            val view = if (i >= count - 1) layoutInflater
                .inflate(R.layout.block_file, imagesContainer, false)
                .also { imagesContainer.addView(it, imagesContainer.childCount - 1) }
            else
                imagesContainer.getChildAt(i)

            val photo = files[i]
            val isPdf = photo.path.endsWith(".pdf")
            val length = File(photo.path).length()
            // Sizes are shown with one decimal: 1,572,864 bytes gives 1.5Mb, 2,560 bytes gives
            // 2.5Kb, and 1,024 bytes or less stays in bytes.
            val size = when {
                length > 1024 * 1024 -> ((((length / 1024F / 1024F)) * 10).roundToInt() / 10F).toString() + "Mb"
                length > 1024 -> ((((length / 1024F)) * 10).roundToInt() / 10F).toString() + "Kb"
                else -> length.toString() + "b"
            }
            view.findViewById<TextView>(R.id.comment).text = if (isPdf) "PDF-file ($size)" else "Image-file ($size)"

            // The tag records which photo a reused tile shows, so the preview is loaded again only
            // when the photo differs.
            if (view.findViewById<RoundedImageView>(R.id.image).tag != photo) {
                view.findViewById<RoundedImageView>(R.id.image).tag = photo

                if (isPdf) {
                    view.findViewById<RoundedImageView>(R.id.image).setImageResource(R.drawable.ic_pdf)
                } else {
                    Picasso.get()
                        .load(File(photo.path))
                        .centerCrop()
                        .fit()
                        .into(view.findViewById<RoundedImageView>(R.id.image))
                }
            }
            // These listeners are replaced on every bind so that they capture this tile's current
            // photo.
            view.findViewById<RoundedImageView>(R.id.image).setOnClickListener {
                formFieldState?.let { delegate.fileClicked(it.field, photo) }
            }
            view.findViewById<ImageView>(R.id.delete).setOnClickListener {
                deletePhoto(photo, view)
            }
        }

        updatePhotosWidths()
    }

    private fun deletePhoto(photo: Photo, photoContainer: View) {
        val state = formFieldState ?: return
        // The delegate is told before the local list changes. If photos is null, nothing is
        // animated or removed.
        delegate.deleteFileClicked(state.field, photo)
        state.photos?.filter { it != photo }?.let { photos ->
            photoContainer.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(150L)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction {
                    // The view is removed only after the 150 ms shrink, while state.photos is
                    // replaced at once.
                    imagesContainer.removeView(photoContainer)
                    filledView.isSelected = photos.isNotEmpty()
                }
            state.photos = photos
        }
    }

    private fun updatePhotosWidths() {
        val containerWidth = itemView.resources.displayMetrics.widthPixels -
            2 * itemView.resources.getDimensionPixelSize(R.dimen.space_s) -
            2 * itemView.resources.getDimensionPixelSize(R.dimen.space_xs)
        val margin = imagesContainer.mHorizontalSpacing
        val minPhotoWidth = itemView.resources.getDimensionPixelSize(R.dimen.photo_container_width)
        // Fits as many tiles of at least photo_container_width as it can, but never fewer than two
        // per row. For a 1000 px width, 10 px spacing and a 300 px minimum: 1010 / 310 gives 3
        // tiles, each 1010 / 3 - 10 - 1 = 325 px, and 3 * 325 + 2 * 10 = 995 fits.
        val photoCount = ((containerWidth + margin) / (minPhotoWidth + margin)).coerceAtLeast(2)
        val width = ((containerWidth + margin) / photoCount) - margin - 1
        // The add tile gets the same width as the photo tiles.
        repeat(imagesContainer.childCount) { i ->
            val child = imagesContainer[i]
            val layoutParams = child.layoutParams
            layoutParams.width = width
            child.layoutParams = layoutParams
        }
    }

}
