/*
 * Shows an AlertConfig as a dialog with one text field. getInstance stores the config on the
 * instance, and onCreateView builds the title, message, buttons, hint and error state from it. A
 * positive click first passes the typed text to inputOnClick, then calls onClick with true and
 * dismisses. The close icon and negative button only dismiss. onPause clears the config and
 * dismisses, as in AlertDialogFragment.
 */
package com.cyvatix.app.common.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import kotlinx.android.synthetic.main.fragment_input_dialog.view.*

class TextInputDialogFragment : DialogFragment() {
        private var config: AlertConfig? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
                R.layout.fragment_input_dialog, container, false
        ).apply event@{
                // Closing here calls no callback, so callers get no result for this path.
                ivClose.setOnClickListener {
                        dismiss()
                }

                config?.title?.let {
                        titleView.text = it
                }
                titleView.isGone = titleView.text.isNullOrEmpty()

                config?.message?.let {
                        messageView.text = it
                }
                // Each text view is hidden when neither the config nor the layout gives it text.
                messageView.isGone = messageView.text.isNullOrEmpty()
                config?.positiveButtonText?.let {
                        positiveButton.text = it
                }

                config?.negativeButtonText?.let {
                        negativeButton.text = it
                        negativeButton.visibility = View.VISIBLE
                } ?: run {
                        negativeButton.visibility = View.GONE
                }
                config?.let {
                        it.inputHint?.let {
                                // inputHint holds a string resource id, so it is resolved with
                                // getString rather than shown as a number.
                                tilInput.hint = getString(it)
                        }
                }
                config?.let {
                        // The error is shown from the start, and the watcher is added only when an
                        // error message exists.
                        it.errorMessage?.let {
                                tilInput.error = it
                                etInput.addTextChangedListener(object : TextWatcher {
                                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

                                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                                                // Any edit, even a single character, clears the
                                                // error and leaves the user free to retry.
                                                tilInput.error = null
                                        }

                                        override fun afterTextChanged(p0: Editable?) = Unit
                                })
                        }
                }

                positiveButton.setDebouncedOnClickListener {
                        // Text goes to inputOnClick before onClick(true), so the text callback
                        // always runs first.
                        this@TextInputDialogFragment.config?.inputOnClick?.invoke(etInput.text.toString())
                        this@TextInputDialogFragment.config?.onClick?.invoke(true)
                        dismiss()
                }
                negativeButton.setDebouncedOnClickListener {
                        // Unlike AlertDialogFragment, the negative button never calls onClick with
                        // false.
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

                fun getInstance(config: AlertConfig): TextInputDialogFragment {
                        val fragment = TextInputDialogFragment()
                        // The config is not saved to arguments, so a recreated fragment starts
                        // with a null config.
                        fragment.config = config
                        return fragment
                }
        }
}
