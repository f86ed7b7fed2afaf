/*
 * Builds and shows a small list popup anchored to a view, configured through fluent calls.
 * withItems supplies the items, then an item adapter (a custom one, or the default text-and-icon
 * one built from an IItemResolver) and an optional click listener are set before show. show
 * inflates one row per item, tags each row with its item and registers this object as the click
 * handler for every row. onClick dismisses the latest popup and passes the tagged item to the
 * listener.
 */
package com.cyvatix.app.common.ui.popup

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.cyvatix.app.R
import com.cyvatix.app.common.utils.keyboard.hideKeyboard
import timber.log.Timber

class PopupList<Item> private constructor(private val context: Context, private val items: List<Item>) : View.OnClickListener {

    companion object {
        fun <Item> withItems(activityContext: Context, items: List<Item>): PopupList<Item> {
            return PopupList(activityContext, items)
        }
    }

    private var listener: IItemClickListener<Item>? = null
    private var itemListAdapter: IItemListAdapter<Item>? = null
    /**
     * Holds the window from the latest show call, which onClick dismisses.
     */
    private var popup: PopupWindow? = null

    /**
     * When true and the anchor is already laid out (width > 0), show sizes the scroll frame to the
     * anchor's width.
     */
    private var matchAnchorWidth = false

    fun matchAnchorWidth(match: Boolean): PopupList<Item> {
        matchAnchorWidth = match
        return this
    }

    fun customItemListAdapter(viewBinder: IItemListAdapter<Item>?): PopupList<Item> {
        itemListAdapter = viewBinder
        return this
    }

    /**
     * Replaces any custom adapter. Every row uses popup_list_item, and the icon view is hidden
     * when the resolver returns 0.
     */
    fun defaultItemListAdapter(itemResolver: IItemResolver<Item>): PopupList<Item> {
        itemListAdapter = object : IItemListAdapter<Item> {
            override fun getItemLayout(item: Item, position: Int): Int {
                return R.layout.popup_list_item
            }

            override fun bind(itemView: View, item: Item, position: Int) {
                // The row layout must contain the text view, because !! throws if it is missing;
                // the icon view is optional.
                itemView.findViewById<TextView>(R.id.text)!!.text = itemResolver.getItemText(item)
                itemView.isSelected = itemResolver.isSelected(item)
                itemView.findViewById<ImageView?>(R.id.icon)?.apply {
                    val itemIcon = itemResolver.getItemIcon(item)
                    visibility = if (itemIcon == 0) View.GONE else View.VISIBLE
                    if (itemIcon != 0) {
                        setImageResource(itemIcon)
                    }
                }
            }
        }
        return this
    }

    fun listener(listener: IItemClickListener<Item>): PopupList<Item> {
        this.listener = listener
        return this
    }

    @JvmOverloads
    fun show(
        anchor: View,
        offsetX: Int = 0,
        offsetY: Int = 0
    ): PopupWindow? {
        // Hiding the keyboard and moving focus are best-effort: any failure is logged and showing
        // continues.
        try {
            anchor.hideKeyboard()
            anchor.requestFocus()
        } catch (e: Throwable) {
            Timber.e(e)
        }
        // Without an adapter nothing is shown and null is returned, even though the keyboard has
        // already been hidden.
        val itemListAdapter = itemListAdapter ?: return null

        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.popup_list, null, false)!!

        if (matchAnchorWidth && anchor.width > 0) {
            layout.findViewById<ScrollView>(R.id.popupFrame)!!.apply {
                val params = layoutParams
                params.width = anchor.width
                layoutParams = params
            }
        }

        val container = layout.findViewById<LinearLayout>(R.id.listContainer)!!

        for ((position, item) in items.withIndex()) {
            val itemLayout = inflater.inflate(
                itemListAdapter.getItemLayout(item, position),
                container,
                false
            )
            // The tag carries the item to onClick, so rows need no per-position listeners.
            itemLayout.tag = item
            itemLayout.setOnClickListener(this)
            itemListAdapter.bind(itemLayout, item, position)
            container.addView(itemLayout)
        }

        val popup = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.apply {
            isTouchable = true
            // The popup is not focusable, so it does not take input focus; touches outside it
            // dismiss it, and on API 29+ touch modality is set explicitly.
            isFocusable = false
            isOutsideTouchable = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isTouchModal = true
            }
            setBackgroundDrawable(ShapeDrawable())
        }

        // show it above or below the anchor depending on their location
        var mOffsetY = offsetY
        try {
            val anchorPos = intArrayOf(0, 0)
            anchor.getLocationInWindow(anchorPos)
            // This compares the anchor's vertical center, in window coordinates, with half the
            // screen height. For example, on a 2000 px screen an anchor at y=1200 with height 100
            // has center 1250 > 1000, so the popup opens upward. The height is estimated as 48 dp
            // per row plus 14 dp padding: with density 2, three items, offsetY 0 and anchor height
            // 100, the result is 0-100-288-28 = -416.
            if ( anchorPos[1] + (anchor.height / 2.0f) > context.resources.displayMetrics.heightPixels / 2.0f ) {
                // show above
                mOffsetY -= anchor.height
                // minus height of the popup
                mOffsetY -= (items.size * context.resources.displayMetrics.density * 48).toInt()
                // minus padding of the popup
                mOffsetY -= (context.resources.displayMetrics.density * 14).toInt()
            } else {
                // show below
                // shift down by x pixels
                mOffsetY += (context.resources.displayMetrics.density * 4).toInt()
            }
            // dont move off screen
            if ( mOffsetY < -context.resources.displayMetrics.heightPixels / 2 ) {
                // Caps the upward shift at half the screen height; for example, -1200 on a 2000 px
                // screen becomes -1000.
                mOffsetY = -(context.resources.displayMetrics.heightPixels / 2)
            }
        } catch ( e: Exception ) {
            // If positioning fails, the popup still opens with whatever offset was computed up to
            // that point.
            e.printStackTrace()
        }

        // Offsets are measured from below the anchor's bottom-start corner, which is why the
        // upward case subtracts the anchor height first.
        popup.showAsDropDown(anchor, offsetX, mOffsetY, Gravity.START or Gravity.TOP)
        this.popup = popup
        return popup
    }

    override fun onClick(v: View) {
        popup?.dismiss()

        // Item is erased at runtime, so this cast fails only when the tag is null, and then no
        // callback fires.
        val item = ( (v.tag) as? Item ) ?: return
        listener?.onClick(item)
    }

    interface IItemClickListener<Item> {
        fun onClick(item: Item)
    }

    interface IItemResolver<Item> {

        /**
         * Return drawable resource id to be set on the imageview (if one exists in the view).
         *
         * Return 0 if no icon should be shown.
         */
        fun getItemIcon(item: Item): Int
        
        fun getItemText(item: Item): CharSequence

        /**
         * This has a default, so resolvers override it only when rows show a selected state.
         */
        fun isSelected(item: Item): Boolean {
            return false
        }
    }

    interface IItemListAdapter<Item> {
        fun getItemLayout(item: Item, position: Int): Int
        fun bind(itemView: View, item: Item, position: Int)
    }

}
