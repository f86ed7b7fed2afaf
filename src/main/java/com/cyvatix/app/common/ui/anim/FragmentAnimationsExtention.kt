/*
 * Reads and writes a fragment view's horizontal offset as a fraction of its width, so animators
 * can target fractions; the view must already exist.
 */
package com.cyvatix.app.common.ui.anim

import androidx.fragment.app.Fragment

var Fragment.translationXFraction: Float
    get() = this.view!!.translationX / this.view!!.width
    set(value) {
        this.view!!.translationX = this.view!!.width * value
    }
