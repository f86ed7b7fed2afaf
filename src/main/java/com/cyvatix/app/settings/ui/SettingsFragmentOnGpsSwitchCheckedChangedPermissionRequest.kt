/*
 * Holds one GPS-switch change while location permissions are requested, so that exact change can
 * be replayed once they are granted.
 */
package com.cyvatix.app.settings.ui

import android.widget.CompoundButton
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class SettingsFragmentOnGpsSwitchCheckedChangedPermissionRequest(target: SettingsFragment, private val buttonView: CompoundButton, private val isChecked: Boolean) : GrantableRequest {
    /**
     * Kept weakly so a pending request does not keep the fragment alive; grant and proceed do
     * nothing once it has been collected.
     */
    private val weakTarget: WeakReference<SettingsFragment> = WeakReference(target)

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.onGpsSwitchCheckedChanged(buttonView, isChecked)
    }

    override fun cancel() {
    }

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_ONGPSSWITCHCHECKEDCHANGED, REQUEST_ONGPSSWITCHCHECKEDCHANGED)
    }
}
