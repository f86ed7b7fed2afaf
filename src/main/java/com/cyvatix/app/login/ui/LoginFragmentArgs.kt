/*
 * Carries the login screen's only navigation argument, a relogin flag, to and from a Bundle under
 * the key is_relogin.
 */
package com.cyvatix.app.login.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginFragmentArgs(
    val isRelogin: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("is_relogin", this.isRelogin)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoginFragmentArgs {
            bundle.classLoader = LoginFragmentArgs::class.java.classLoader
            // A bundle without the key yields false, the same as the constructor default, so a
            // plain login needs no argument.
            val isRelogin = if (bundle.containsKey("is_relogin")) {
                bundle.getBoolean("is_relogin")
            } else {
                false
            }

            return LoginFragmentArgs(isRelogin)
        }
    }
}
