/*
 * Shows a full-screen dialog that swallows touches and holds a line of text and three circles that
 * hop one after another. onCreate inflates the layout, finds the circles and starts an
 * ObjectAnimator that drives the progress property from 0 to 1 every 800 ms. Each value moves the
 * circles through the property's setter. onStop cancels the animator and onStart restarts it on
 * later shows, so the circles must be found in onCreate before any progress is set.
 */
package com.cyvatix.app.common.ui.loaders

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvatix.app.R

class LoadingDialog : Dialog {

    private val totalSteps = 7;
    /**
     * Scaled so the peak lift of 2/7 of jump comes to about the dimen: a dimen of 10 px gives 70 /
     * 2 = 35, and 35 * 2/7 = 10.
     */
    private val jump = context.resources.getDimensionPixelSize(R.dimen.loading_circle_jump) * totalSteps / 2;
    private var mText: String = ""
    private val steps = floatArrayOf(
            0f,
            1f / totalSteps,
            2f / totalSteps,
            3f / totalSteps,
            4f / totalSteps,
            5f / totalSteps,
            6f / totalSteps,
            7f / totalSteps
    )

    private lateinit var circle1: View
    private lateinit var circle2: View
    private lateinit var circle3: View

    constructor(context: Context, text: String) : super(context) {
        mText = text
    }


    override fun onStart() {
        super.onStart()
        //To Full screen on starting dialog
        val wmlp = WindowManager.LayoutParams()
        try {

            // The copy keeps the window's other attributes when width and height are replaced
            // below.
            wmlp.copyFrom(window!!.attributes)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = wmlp
        // onCreate starts it on the first show only.
        if (!animator.isStarted) animator.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        window?.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)

        //Set window background transparent to show Dialog bg
        window?.setBackgroundDrawableResource(R.color.transparent_color)
        this.setContentView(R.layout.dialog_loading)
        findViewById<TextView>(R.id.loadingText).text = mText
        this.circle1 = findViewById<LinearLayout>(R.id.loading).findViewById(R.id.circle1)
        this.circle2 = findViewById<LinearLayout>(R.id.loading).findViewById(R.id.circle2)
        this.circle3 = findViewById<LinearLayout>(R.id.loading).findViewById(R.id.circle3)
        startAnimation()

    }

    /**
     * Failures in the lookup or the assignment are printed and ignored; mText keeps the text from
     * the constructor.
     */
    public fun setText(text: String?) {
        try {
            findViewById<TextView>(R.id.loadingText).text = text
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /** Runs while the dialog is shown: stopped when it closes, started again when it reopens. */
    private val animator = ObjectAnimator()

    override fun onStop() {
        super.onStop()
        // Keeps the infinite animator from running while the dialog is not shown.
        animator.cancel()
    }

    fun startAnimation() {
        animator.apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            // Set by reflection through the setter of the public progress property below.
            propertyName = "progress"
            setFloatValues(0f, 1f)
            target = this@LoadingDialog
            duration = 800
            start()
        }
    }

    private var mProgress = 0f//animation progress，[0,1] will animate one cycle
    var progress: Float
        get() {
            return mProgress
        }
        set(progress) {
            this.mProgress = progress
            val distance = -jump.toFloat()
            // Each circle follows a triangle 4/7 wide that peaks at a lift of 2/7: circle1 peaks
            // at 2/7, circle2 at 3/7 and circle3 at 4/7. At progress 3/7, circle1 is at 1/7,
            // circle2 at 2/7 and circle3 at 1/7. The negative distance moves the circles up.
            val translation1 = if (progress < steps[4]) steps[2] - Math.abs(steps[2] - progress) else 0f
            this.circle1.translationY = distance * translation1
            val translation2 = if (progress > steps[1] && progress < steps[5]) steps[2] - Math.abs(steps[3] - progress) else 0f
            this.circle2.translationY = distance * translation2
            val translation3 = if (progress > steps[2] && progress < steps[6]) steps[2] - Math.abs(steps[4] - progress) else 0f
            this.circle3.translationY = distance * translation3
        }

    /**
     * Consumes every touch, so none reach the dialog's views or the outside-touch handling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

}
