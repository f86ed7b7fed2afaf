/*
 * The splash screen's phases: the initial animation, then three navigation outcomes.
 */
package com.cyvatix.app.splash.ui

enum class SplashState {
    Animation,
    ProceedToLogin,
    ProceedToMain,
    ProceedToMainOffline
}
