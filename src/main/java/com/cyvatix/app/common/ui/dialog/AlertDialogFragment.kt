/*
 * Shows an AlertConfig as a simple two-button dialog. showAlert builds the fragment through
 * getInstance, which stores the config on the instance itself rather than in arguments.
 * onCreateView fills the title, message and buttons from that config and wires each button to
 * report true or false through onClick before dismissing. onPause clears the config and dismisses
 * the dialog, so it does not stay open once its host is paused.
 */
package com.cyvatix.app.common.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import kotlinx.android.synthetic.main.fragment_alert_dialog.view.*

class AlertDialogFragment : DialogFragment() {
        private var config: AlertConfig? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
                R.layout.fragment_alert_dialog, container, false
        ).apply event@{
                config?.title?.let {
                        titleView.text = it
                }
                // The title is hidden when both the config and the layout leave it empty.
                titleView.isGone = titleView.text.isNullOrEmpty()
                config?.message?.let {
                        messageView.text = it
                }
                messageView.isGone = messageView.text.isNullOrEmpty()
                config?.positiveButtonText?.let {
                        positiveButton.text = it
                }
                // The negative button appears only when a label is given; otherwise the dialog has
                // a single button.
                config?.negativeButtonText?.let {
                        negativeButton.text = it
                        negativeButton.visibility = View.VISIBLE
                } ?: run {
                        negativeButton.visibility = View.GONE
                }
                positiveButton.setDebouncedOnClickListener {
                        // After onPause has cleared the config, a late click skips the callback
                        // and only dismisses.
                        this@AlertDialogFragment.config?.onClick?.invoke(true)
                        dismiss()
                }
                negativeButton.setDebouncedOnClickListener {
                        this@AlertDialogFragment.config?.onClick?.invoke(false)
                        dismiss()
                }
                // With no config the dialog cannot be cancelled by back press or an outside touch.
                isCancelable = config?.cancelable ?: false
                dialog?.setCanceledOnTouchOutside(isCancelable)
                dialog?.window?.apply {
                        requestFeature(Window.FEATURE_NO_TITLE)
                        addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                }
        }


        override fun onPause() {
                this.config = null
                // Skips the extra dismiss when the fragment is already being removed.
                if (!isRemoving) dismissAllowingStateLoss()
                super.onPause()
        }

        companion object {
                private const val ARG_CONFIG = "config"

                fun getInstance(config: AlertConfig): AlertDialogFragment {
                        val fragment = AlertDialogFragment()
                        fragment.config = config
                        return fragment
                }
        }
}

/**
 * The tag joins the host's and the dialog's class names, for example
 * "HomeFragment_AlertDialogFragment".
 */
fun Fragment.showAlert(config: AlertConfig) = AlertDialogFragment.getInstance(config).let {
        it.show(childFragmentManager, "${this.javaClass.simpleName}_${it.javaClass.simpleName}")
}
