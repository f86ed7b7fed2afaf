package com.lanrorix.androidcommons.app.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lanrorix.androidcommons.R

/**
 * One lazily created instance is shared by every caller, so at most one loading dialog is shown at
 * a time.
 */
class LoadingDialog : DialogFragment() {
  companion object {
    private val instance: LoadingDialog by lazy { LoadingDialog() }

    fun show(fragmentManager: FragmentManager) {
      // The isAdded check stops a second show from adding the same fragment again while it is
      // already showing.
      if (!instance.isAdded) {
        instance.showAllowingStateLoss(fragmentManager, instance::class.java.name)
      }
    }

    fun hide() {
      // Never shown, it has no fragment manager to be dismissed from.
      if (instance.isAdded) instance.dismissAllowingStateLoss()
    }

    fun showIf(fragmentManager: FragmentManager, isShow: Boolean) {
      if (isShow) {
        show(fragmentManager)
      } else {
        hide()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Turning off cancel here stops the back button from dismissing it; only hide() closes it.
    isCancelable = false
    // A copy the framework restores after recreating the activity is not the one hide() closes;
    // it goes at once, and a caller still loading shows the shared one again.
    if (savedInstanceState != null) dismissAllowingStateLoss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createDialog()

  private fun createDialog(): Dialog {
    return Dialog(requireContext()).apply {
      setContentView(R.layout.loading)
      setCancelable(false)
      setCanceledOnTouchOutside(false)
      // A transparent window background leaves only the loading layout visible.
      window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
  }
}
