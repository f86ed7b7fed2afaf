/*
 * Exposes the app-wide restart and relogin navigation actions from the photo screen, delegating
 * both to MobileNavigationDirections; relogin defaults to false.
 */
package com.cyvatix.app.inspection.ui.take_photo

import androidx.navigation.NavDirections

import com.cyvatix.app.MobileNavigationDirections

class TakePhotoFragmentDirections private constructor() {
  companion object {
    fun restart(): NavDirections = MobileNavigationDirections.restart()

    fun relogin(isRelogin: Boolean = false): NavDirections = MobileNavigationDirections.relogin(isRelogin)
  }
}
