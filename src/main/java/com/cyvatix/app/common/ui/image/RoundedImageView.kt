/*
 * Clips the image view's drawing to a rounded rectangle whose corner radius is the space_xs
 * dimension. It does this by setting an outline provider and turning on outline clipping.
 */
package com.cyvatix.app.common.ui.image

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import com.cyvatix.app.R

/**
 * An image view whose picture is clipped to rounded corners.
 */
class RoundedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    init {
        val radius = resources.getDimension(R.dimen.space_xs)
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline is built from the view's size at each query, so the corners follow
                // resizes. The radius is read once, at construction.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }
}
