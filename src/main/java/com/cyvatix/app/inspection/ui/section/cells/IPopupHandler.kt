/*
 * Lets a cell pass a shown popup window to its delegate, and the parameter accepts null.
 */
package com.cyvatix.app.inspection.ui.section.cells

import android.widget.PopupWindow

interface IPopupHandler {
    fun handlePopupShown(popupWindow: PopupWindow?)
}
