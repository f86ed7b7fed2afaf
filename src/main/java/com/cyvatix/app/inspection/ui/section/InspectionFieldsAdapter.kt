/*
 * Feeds a RecyclerView with one section of an inspection form: a header row at position 0, one row
 * per FormFieldState, then a footer row of buttons. Field rows use their field type's enum ordinal
 * as the view type, and onCreateViewHolder maps each ordinal to a cell class, casting the one
 * shared delegate to the interface that cell expects. Callers set fields, section and fieldsLoaded
 * directly; these setters do not notify the RecyclerView, so callers must do that themselves.
 * Until fieldsLoaded is true only the header row exists. A one-shot highlight key makes the
 * matching field's cell highlight itself on its next bind.
 */
package com.cyvatix.app.inspection.ui.section

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyvatix.app.common.domain.form.FieldType
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.inspection.ui.section.cells.BaseFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.ButtonsFooterCell
import com.cyvatix.app.inspection.ui.section.cells.FileListFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.IButtonsFooterCellDelegate
import com.cyvatix.app.inspection.ui.section.cells.IFileListFormFieldCellDelegate
import com.cyvatix.app.inspection.ui.section.cells.IFormFieldsDelegate
import com.cyvatix.app.inspection.ui.section.cells.IIntegerInputFormFieldDelegate
import com.cyvatix.app.inspection.ui.section.cells.IMultiSelectFormFieldDelegate
import com.cyvatix.app.inspection.ui.section.cells.IPhotoListFormFieldCellDelegate
import com.cyvatix.app.inspection.ui.section.cells.ISectionHeaderCellDelegate
import com.cyvatix.app.inspection.ui.section.cells.ISingleSelectFormFieldDelegate
import com.cyvatix.app.inspection.ui.section.cells.ISwitchFormFieldDelegate
import com.cyvatix.app.inspection.ui.section.cells.ITextInputFormFieldDelegate
import com.cyvatix.app.inspection.ui.section.cells.IntegerInputFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.MultiSelectFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.PhotoGridFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.PhotoListFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.SectionHeaderCell
import com.cyvatix.app.inspection.ui.section.cells.SingleSelectFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.SwitchFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.SwitchSelectFormFieldCell
import com.cyvatix.app.inspection.ui.section.cells.TextInputFormFieldCell

class InspectionFieldsAdapter(
    context: Context,
    private val sectionIndex: Int,
    private val totalSections: Int,
    private val fieldViewsDelegate: IFormFieldsDelegate,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These values must never equal a FieldType ordinal, because field rows report ordinals as
     * view types and onCreateViewHolder tests the ordinals before these constants.
     */
    companion object {
        const val VIEW_TYPE_HEADER = 100
        const val VIEW_TYPE_FOOTER = 101
    }

    private val context: Context = context

    /**
     * Positions are offset by one: fields[i] is shown at adapter position i + 1, because position
     * 0 is the header.
     */
    var fields: List<FormFieldState> = emptyList()
    var section: InspectionSection? = null
    /**
     * Gates getItemCount: while false only the header row is reported, so fields and footer stay
     * hidden.
     */
    var fieldsLoaded = false
    // Key of a field to highlight the next time it is bound; cleared afterwards
    var highlightFieldOnce: String? = null

    private val inflater = LayoutInflater.from(context)

    /**
     * With three fields, position 0 is the header, positions 1 to 3 return each field's type
     * ordinal, and position 4 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return VIEW_TYPE_HEADER
        if (position == this.fields.size + 1) return VIEW_TYPE_FOOTER
        return this.fields[position - 1].field.type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        // Each branch casts the same delegate object, so it must implement the interface for every
        // field type that appears in the list, or the cast throws ClassCastException when that row
        // is first created.
        if (viewType == FieldType.Switch.ordinal) {
            val view = this.inflater.inflate(SwitchFormFieldCell.LAYOUT, parent, false)
            viewHolder = SwitchFormFieldCell(view, this.fieldViewsDelegate as ISwitchFormFieldDelegate)
        } else if (viewType == FieldType.TextInput.ordinal) {
            val view = this.inflater.inflate(TextInputFormFieldCell.LAYOUT, parent, false)
            viewHolder = TextInputFormFieldCell(view, this.fieldViewsDelegate as ITextInputFormFieldDelegate)
        } else if (viewType == FieldType.IntegerInput.ordinal) {
            val view = this.inflater.inflate(IntegerInputFormFieldCell.LAYOUT, parent, false)
            viewHolder = IntegerInputFormFieldCell(view, this.fieldViewsDelegate as IIntegerInputFormFieldDelegate)
        } else if (viewType == FieldType.SwitchSelect.ordinal) {
            val view = this.inflater.inflate(SwitchSelectFormFieldCell.LAYOUT, parent, false)
            // SwitchSelect cells reuse the single-select delegate interface rather than a
            // dedicated one.
            viewHolder = SwitchSelectFormFieldCell(view, this.fieldViewsDelegate as ISingleSelectFormFieldDelegate)
        } else if (viewType == FieldType.SingleSelect.ordinal) {
            val view = this.inflater.inflate(SingleSelectFormFieldCell.LAYOUT, parent, false)
            viewHolder = SingleSelectFormFieldCell(view, this.fieldViewsDelegate as ISingleSelectFormFieldDelegate)
        } else if (viewType == FieldType.MultiSelect.ordinal) {
            val view = this.inflater.inflate(MultiSelectFormFieldCell.LAYOUT, parent, false)
            viewHolder = MultiSelectFormFieldCell(view, this.fieldViewsDelegate as IMultiSelectFormFieldDelegate)
        } else if (viewType == FieldType.PhotoList.ordinal) {
            val view = this.inflater.inflate(PhotoListFormFieldCell.LAYOUT, parent, false)
            viewHolder = PhotoListFormFieldCell(view, this.fieldViewsDelegate as IPhotoListFormFieldCellDelegate)
        } else if (viewType == FieldType.File.ordinal) {
            val view = this.inflater.inflate(FileListFormFieldCell.LAYOUT, parent, false)
            viewHolder = FileListFormFieldCell(view, this.fieldViewsDelegate as IFileListFormFieldCellDelegate)
        } else if (viewType == FieldType.Photo.ordinal) {
            val view = this.inflater.inflate(PhotoGridFormFieldCell.LAYOUT, parent, false)
            // Photo fields get a grid cell but share the photo list delegate interface.
            viewHolder = PhotoGridFormFieldCell(view, this.fieldViewsDelegate as IPhotoListFormFieldCellDelegate)
        } else if (viewType == VIEW_TYPE_FOOTER) {
            val view = this.inflater.inflate(ButtonsFooterCell.LAYOUT, parent, false)
            viewHolder = ButtonsFooterCell(view, this.fieldViewsDelegate as IButtonsFooterCellDelegate)
        } else if (viewType == VIEW_TYPE_HEADER) {
            val view = this.inflater.inflate(SectionHeaderCell.LAYOUT, parent, false)
            viewHolder = SectionHeaderCell(view, this.fieldViewsDelegate as ISectionHeaderCellDelegate)
        } else {
            // Any unmatched view type gets an empty View wrapped in an anonymous
            // BaseFormFieldCell, so a field type with no branch above renders nothing instead of
            // throwing.
            viewHolder = object: BaseFormFieldCell(View(this.context)) {}
        }

        return viewHolder
    }

    /**
     * Header and footer receive section-level data instead of a field; the as? casts mean a holder
     * of an unexpected class is left unbound rather than failing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            (holder as? SectionHeaderCell)?.bind(this.section, this.sectionIndex, this.totalSections)
            return
        }
        if (position == this.fields.size + 1) {
            (holder as? ButtonsFooterCell)?.bind(this.sectionIndex, this.totalSections)
            return
        }

        // Subtract one to skip the header row.
        val field = this.fields[position - 1]
        (holder as? BaseFormFieldCell)?.bind(field)

        // Highlighting happens once: the key is cleared after the first matching bind, so later
        // rebinds of that row, such as after scrolling back, do not highlight it again.
        if (field.field.key == this.highlightFieldOnce) {
            (holder as? BaseFormFieldCell)?.highlight()
            this.highlightFieldOnce = null
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Lets a field cell drop per-bind state before it is reused; holders that are not
        // BaseFormFieldCell are skipped.
        super.onViewRecycled(holder)
        (holder as? BaseFormFieldCell)?.onRecycled()
    }

    /**
     * Must agree with the position layout above: with fieldsLoaded and five fields this returns 7
     * (header, five fields, footer), and a loaded but empty section returns 2.
     */
    override fun getItemCount(): Int {
        if (this.fieldsLoaded) {
            return this.fields.size + 2
        }
        return 1
    }
}
