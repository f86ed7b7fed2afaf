/*
 * Gates the settings GPS switch behind location permissions. If all the permissions are already
 * held, the change is applied at once. Otherwise it is parked in a single file-level pending slot
 * and replayed from onRequestPermissionsResult when the results come back granted. The slot is
 * shared by every fragment instance, and a new request overwrites any earlier one.
 */
@file:JvmName("SettingsFragmentPermissionsDispatcher")

package com.cyvatix.app.settings.ui

import android.os.Build
import android.widget.CompoundButton
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * From Android 11 background location can't be asked for together with foreground location, which
 * would refuse the whole request; there the switch asks for foreground location only.
 */
internal val PERMISSION_ONGPSSWITCHCHECKEDCHANGED = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
} else {
    arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION")
}

/**
 * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
 */
internal const val REQUEST_ONGPSSWITCHCHECKEDCHANGED = 0

private var PENDING_ONGPSSWITCHCHECKEDCHANGED: GrantableRequest? = null

internal fun SettingsFragment.onGpsSwitchCheckedChangedWithPermissionCheck(buttonView: CompoundButton, isChecked: Boolean) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_ONGPSSWITCHCHECKEDCHANGED)) {
        onGpsSwitchCheckedChanged(buttonView, isChecked)
    } else {
        PENDING_ONGPSSWITCHCHECKEDCHANGED = SettingsFragmentOnGpsSwitchCheckedChangedPermissionRequest(this, buttonView, isChecked)
        requestPermissions(PERMISSION_ONGPSSWITCHCHECKEDCHANGED, REQUEST_ONGPSSWITCHCHECKEDCHANGED)
    }
}

internal fun SettingsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_ONGPSSWITCHCHECKEDCHANGED -> {
            // verifyPermissions requires every entry to be granted, so a single denial drops the
            // pending change.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_ONGPSSWITCHCHECKEDCHANGED?.grant()
            }
            // Cleared whether the request was granted or denied, so a later result cannot replay a
            // stale change.
            PENDING_ONGPSSWITCHCHECKEDCHANGED = null
        }
    }
}
