/*
 * Offers the global restart and relogin actions by delegating to MobileNavigationDirections;
 * relogin passes false unless a value is given.
 */
package com.cyvatix.app.inspection.ui.add_photo_comment

import androidx.navigation.NavDirections

class AddPhotoCommentFragmentDirections private constructor() {
    companion object {
        fun restart(): NavDirections = com.cyvatix.app.MobileNavigationDirections.restart()

        fun relogin(isRelogin: Boolean = false): NavDirections = com.cyvatix.app.MobileNavigationDirections.relogin(isRelogin)

    }
}
