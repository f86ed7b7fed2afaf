/*
 * Builds navigation actions: restart carries no arguments, while relogin wraps its flag in a
 * Relogin whose bundle stores it under is_relogin. The private constructor leaves the companion
 * factories as the only way to get them.
 */
package com.cyvatix.app

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MobileNavigationDirections private constructor() {
    companion object {
        fun restart(): NavDirections = ActionOnlyNavDirections(R.id.restart)

        fun relogin(isRelogin: Boolean = false): NavDirections = Relogin(isRelogin)
    }

    private data class Relogin(
        val isRelogin: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int {
            return R.id.relogin
        }

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("is_relogin", this.isRelogin)
            return result
        }
    }
}
