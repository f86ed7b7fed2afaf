/*
 * Lays out children left to right and starts a new line when the next child would pass the right
 * padding or the previous child asks for a break. onMeasure does all the placing: it stores each
 * child's top-left corner in its LayoutParams and records in measuredChildrenLimit the first child
 * past maxLines. onLayout only reads those stored values, so it relies on a measure pass having
 * run first. It also sets children past the limit to GONE and brings back the ones it hid earlier.
 */
package com.cyvatix.app.common.ui.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.cyvatix.app.R

class FlowLayout : ViewGroup {

    /**
     * Gap in pixels after each child on a line, unless the child's own params give one;
     * mVerticalSpacing is the gap between lines.
     */
    var mHorizontalSpacing = 0
    var mVerticalSpacing = 0
    /**
     * A value of 0 or below never limits lines, since the check in onMeasure needs maxLines to
     * fall within 1..lineCount.
     */
    var maxLines = -1

    /** 第一个不显示的child下标，-1表示全部显示 */
    var measuredChildrenLimit = -1

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.obtainStyledAttributes(attrs, R.styleable.FlowLayout).apply {
            try {
                mHorizontalSpacing = getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0)
                mVerticalSpacing = getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0)
                maxLines = getInteger(R.styleable.FlowLayout_max_lines, -1)
            } finally {
                recycle()
            }
        }
        measuredChildrenLimit = -1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Right edge that children may reach; left padding enters through currentRight instead.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec) - this.paddingRight
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With an UNSPECIFIED width every child stays on the first line, however wide it is.
        val needWrap = widthMode != MeasureSpec.UNSPECIFIED
        var lineCount = 0
        var currentRight = this.paddingLeft
        var currentBottom = this.paddingTop
        var maxRight = 0
        var maxHeight = 0
        // Reset on each pass, so a wider spec can lift a limit set by an earlier pass.
        measuredChildrenLimit = -1

        val childCount = this.childCount
        var horizontalSpacing = 0

        var ignoreNextLine = false
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams as LayoutParams
            // A child its owner set GONE takes no room; one hidden by the line limit is measured
            // again, as it may fit now.
            if (child.visibility == View.GONE && !layoutParams.hiddenByLimit) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            // 换行: never before the first child of a line, which stays even if it is too wide
            if (needWrap && currentRight > this.paddingLeft && (ignoreNextLine || currentRight + child.measuredWidth > widthSize)) {
                lineCount++ // 行数+1
                // 超出有效行数
                if (maxLines in 1..lineCount) {
                    measuredChildrenLimit = i
                    break
                }
                currentBottom += (maxHeight + mVerticalSpacing)
                // Example: width 300, no padding, spacing 10, three children 100 wide. The first
                // two end currentRight at 220, and the third would reach 320, so maxRight becomes
                // 210 and the third starts the next line at x 0.
                maxRight = maxRight.coerceAtLeast(currentRight - horizontalSpacing)
                currentRight = this.paddingLeft;
                maxHeight = 0
            }
            // Taken after the wrap, which drops the spacing that followed the previous child.
            horizontalSpacing = mHorizontalSpacing
            if (layoutParams.horizontalSpacing >= 0) {
                horizontalSpacing = layoutParams.horizontalSpacing
            }

            layoutParams.x = currentRight
            layoutParams.y = currentBottom
            currentRight += child.measuredWidth + horizontalSpacing
            maxHeight = maxHeight.coerceAtLeast(child.measuredHeight)
            // The next child goes on a new line after this one, whatever room is left.
            ignoreNextLine = layoutParams.breakLine
        }
        currentBottom += maxHeight
        // Drops the trailing spacing of the last line, so the width fits the widest line plus
        // padding; resolveSize then caps or replaces it according to the spec.
        val requiredWidth = maxRight.coerceAtLeast(currentRight - horizontalSpacing) + this.paddingRight

        val parentWidth = ViewGroup.resolveSize(requiredWidth, widthMeasureSpec)
        val parentHeight = ViewGroup.resolveSize(currentBottom + this.paddingBottom, heightMeasureSpec)
        setMeasuredDimension(parentWidth, parentHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = this.childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val layoutParams = child.layoutParams as LayoutParams
            // Children from measuredChildrenLimit on are hidden; a limit of -1 is never in the
            // range, so all children are laid out.
            if (measuredChildrenLimit in 1..i) {
                if (child.visibility != View.GONE) {
                    child.visibility = View.GONE
                    // Marks the hiding as the layout's own, which onMeasure and the branch below
                    // rely on.
                    layoutParams.hiddenByLimit = true
                }
            } else {
                child.layout(layoutParams.x, layoutParams.y, layoutParams.x + child.measuredWidth, layoutParams.y + child.measuredHeight)
                // Shows children hidden by an earlier pass once the limit lets them in again;
                // children their owner hid stay hidden.
                if (layoutParams.hiddenByLimit) {
                    child.visibility = View.VISIBLE
                    layoutParams.hiddenByLimit = false
                }
            }
        }
    }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams): Boolean {
        return p is LayoutParams
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return LayoutParams(this.context, attrs)
    }

    /**
     * Only width and height carry over; any margins in p are dropped, breakLine starts false and
     * horizontalSpacing starts at 0.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        return LayoutParams(p.width, p.height)
    }

    /**
     * 我们在FlowLayout中通过FlowLayout.LayoutParams定义了两个属性，
     * x, y。 x, y 表示整个FlowLayout中child的左上角坐标。
     * 在后续的onLayout中，我们可以通过这个x, y的坐标，将每个child布局到正确的位置
     */
    class LayoutParams : ViewGroup.LayoutParams {
        var x = 0
        var y = 0
        var breakLine = false
        /**
         * A value of 0 or more replaces the container's spacing after this child. Only the
         * attribute constructor falls back to -1, so params from the width-and-height constructor
         * give a gap of 0.
         */
        var horizontalSpacing = 0
        /** Set while the line limit keeps the child hidden. */
        var hiddenByLimit = false

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout).apply {
                try {
                    horizontalSpacing = getDimensionPixelSize(R.styleable.FlowLayout_Layout_layout_horizontalSpacing, -1)
                    breakLine = getBoolean(R.styleable.FlowLayout_Layout_layout_breakLine, false)
                } finally {
                    recycle();
                }
            }
        }

        constructor(w: Int, h: Int) : super(w, h)
    }
}
