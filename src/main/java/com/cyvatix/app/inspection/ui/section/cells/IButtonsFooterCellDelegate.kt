/*
 * Callbacks a footer row uses to ask for the previous or next section.
 */
package com.cyvatix.app.inspection.ui.section.cells

interface IButtonsFooterCellDelegate {
    fun onPreviousSectionClicked()
    fun onNextSectionClicked()
}
