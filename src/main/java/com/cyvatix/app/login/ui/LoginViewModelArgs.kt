/*
 * Holds the relogin flag that the ViewModel reads once at construction.
 */
package com.cyvatix.app.login.ui

data class LoginViewModelArgs(
    val isRelogin: Boolean
)
