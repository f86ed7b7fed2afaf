/*
 * Base view holder for form field rows. bind keeps the current state, so subclass click handlers
 * can read it later. onRecycled is an empty hook, and highlight plays a short nudge animation.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.cyvatix.app.inspection.ui.section.FormFieldState

abstract class BaseFormFieldCell(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Stays null until the first bind, so subclasses guard with let before using it.
     */
    protected var formFieldState: FormFieldState? = null

    open fun bind(state: FormFieldState) {
        formFieldState = state
    }

    open fun onRecycled() { }

    fun highlight() {
        // The row starts 20 dp to the right (density times 20 pixels), then after 150 ms springs
        // back to 0 over 250 ms with a slight overshoot.
        itemView.translationX = itemView.resources.displayMetrics.density * 20
        itemView
                .animate()
                .translationX(0f)
                .setDuration(250L)
                .setStartDelay(150L)
                .setInterpolator(OvershootInterpolator())
                .start()
    }

}
