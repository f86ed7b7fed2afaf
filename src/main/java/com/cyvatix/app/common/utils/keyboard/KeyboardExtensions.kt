/*
 * Two extension functions close the soft keyboard through the system InputMethodManager, one for a
 * fragment (by default its root view) and one for any view. Errors are printed rather than thrown.
 */
package com.cyvatix.app.common.utils.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

fun Fragment.hideKeyboard(view: View? = this.view) {
    try {
        val inputMethodManager = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // If the fragment has no context, the safe calls make this do nothing.
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    } catch (ignore: Throwable) {
        ignore.printStackTrace()
    }
}

fun View.hideKeyboard() {
    try {
        val inputMethodManager = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(this.windowToken, 0)
    } catch (ignore: Throwable) {
        ignore.printStackTrace()
    }
}
