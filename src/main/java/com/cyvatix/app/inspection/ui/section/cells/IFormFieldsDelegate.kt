/*
 * Merges every per-cell delegate so one object can serve all cells. The photo methods declared in
 * two parents share a single implementation.
 */
package com.cyvatix.app.inspection.ui.section.cells

interface IFormFieldsDelegate: IMultiSelectFormFieldDelegate,
        ISingleSelectFormFieldDelegate,
        ISwitchFormFieldDelegate,
        ITextInputFormFieldDelegate,
        IIntegerInputFormFieldDelegate,
        IButtonsFooterCellDelegate,
        ISectionHeaderCellDelegate,
        IPhotoListFormFieldCellDelegate,
        IFileListFormFieldCellDelegate
