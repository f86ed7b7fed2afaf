/*
 * Turns failures from a user action into alert dialogs shown from a fragment. handleError sends
 * ApiError subtypes to handleApiError and handles outdated app versions itself; anything else gets
 * a generic alert titled with the action. handleApiError chooses a title and message for each
 * ApiError subtype and, for Unauthorized, also navigates to re-login. isOnline reports current
 * connectivity.
 */
package com.cyvatix.app.common.utils.error_handling

import android.content.Context
import android.net.ConnectivityManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.cyvatix.app.MobileNavigationDirections
import com.cyvatix.app.R
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.utils.navigation.navigateSafe

fun Fragment.handleError(error: Throwable, action: AppAction) {
    if ( error is ApiError ) {
        handleApiError(error, action)
        return
    }

    if ( error is UnsupportedAppVersionException ) {
        showAlert(AlertConfig(
            title = "Update required",
            message = "Your app version is outdated. Please update it to use the newest features."
        ))
        return
    }

    // For AppAction.Login the title becomes "Error (Login)".
    val title = action.details?.let { actionName ->
        "Error ($actionName)"
    } ?: "Unknown error"
    showAlert(AlertConfig(
        title = title,
        message = getString(R.string.error_default_resolution)
    ))
}

/**
 * ApiError subtypes not listed in this chain show no alert.
 */
fun Fragment.handleApiError(error: ApiError, action: AppAction) {
    if ( error is ApiError.NoInternetConnection ) {
        showAlert(AlertConfig(
            title = getString(R.string.error_no_connection_title),
            message = getString(R.string.error_no_connection_resolution)
        ))
    } else
    if ( error is ApiError.InvalidRequest ) {
        // No space or parentheses are added around the action, so SendInspection gives "Error Send
        // inspection".
        val title = "Error " + ( action.details ?: getString(R.string.error_invalid_request) )
        // Error text supplied by the server takes precedence over the default resolution string.
        val resolution = error.error ?: getString(R.string.error_default_resolution)
        showAlert(AlertConfig(
            title = title,
            message = resolution
        ))
    } else
    if ( error is ApiError.NetworkError ) {
        // A 400 status is treated as an unsupported app version and shows the update prompt
        // instead of the generic network error.
        if (error.code == 400) {
            showAlert(AlertConfig(
                title = "Update required",
                message = "Your app version is outdated. Please update it to use the newest features."
            ))
        } else {
            // The status code is formatted into the string resource, so a 503 fills "503" into its
            // placeholder.
            val title = getString(R.string.error_network_error, error.code.toString())
            val resolution = error.error ?: getString(R.string.error_default_resolution)
            showAlert(AlertConfig(
                title = title,
                message = resolution
            ))
        }
    } else
    if ( error is ApiError.Forbidden ) {
        showAlert(AlertConfig(
            title = getString(R.string.error_forbidden),
            message = getString(R.string.error_forbidden_resolution)
        ))
    } else
    if ( error is ApiError.Unauthorized ) {
        showAlert(AlertConfig(
            title = getString(R.string.error_unauthorized),
            message = getString(R.string.error_unauthorized_resolution)
        ))
        // Re-login navigation is requested straight after the alert call, with true as its
        // argument.
        findNavController().navigateSafe(MobileNavigationDirections.relogin(true))
    }
}

/**
 * Returns false when the fragment has no context or there is no active connected network; it
 * relies on the legacy activeNetworkInfo API.
 */
fun Fragment.isOnline(): Boolean {
    val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val networkInfo = connectivityManager?.activeNetworkInfo
    return networkInfo?.isConnected == true
}
