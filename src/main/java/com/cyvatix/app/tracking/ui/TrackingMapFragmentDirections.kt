/*
 * Navigation actions for the tracking map screen, each delegating to the shared
 * MobileNavigationDirections graph.
 */
package com.cyvatix.app.tracking.ui

import androidx.navigation.NavDirections
import com.cyvatix.app.MobileNavigationDirections

class TrackingMapFragmentDirections private constructor() {
  companion object {

    fun restart(): NavDirections = MobileNavigationDirections.restart()

    fun relogin(isRelogin: Boolean = false): NavDirections =
        MobileNavigationDirections.relogin(isRelogin)
  }
}
