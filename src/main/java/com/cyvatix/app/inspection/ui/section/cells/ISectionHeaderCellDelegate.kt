/*
 * Single callback fired when the section header's choose action is clicked.
 */
package com.cyvatix.app.inspection.ui.section.cells

interface ISectionHeaderCellDelegate {
    fun onChooseSectionClicked()
}
