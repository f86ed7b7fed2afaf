/*
 * Three navigateSafe overloads wrap NavController.navigate for a destination id, an id with
 * arguments, or NavDirections. An IllegalArgumentException is logged through Timber instead of
 * crashing the app.
 */
package com.cyvatix.app.common.utils.navigation

import android.os.Bundle

import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections

import timber.log.Timber

fun NavController.navigateSafe(
    @IdRes destId: Int
) {
    try {
        // navigate throws IllegalArgumentException when the id or action can't be resolved from
        // the current destination.
        navigate(destId)
    } catch (e: IllegalArgumentException) {
        Timber.e(e)
    }
}

fun NavController.navigateSafe(
    @IdRes destId: Int,
    args: Bundle
) {
    try {
        navigate(destId, args)
    } catch (e: IllegalArgumentException) {
        Timber.e(e)
    }
}

fun NavController.navigateSafe(
    nav: NavDirections
) {
    try {
        navigate(nav)
    } catch (e: IllegalArgumentException) {
        Timber.e(e)
    }
}
