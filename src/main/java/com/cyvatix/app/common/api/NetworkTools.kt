/*
 * Reports whether the device has a connected active network, querying ConnectivityManager afresh
 * on every property read.
 */
package com.cyvatix.app.common.api

import android.content.Context
import android.net.ConnectivityManager

class NetworkTools(private val context: Context) {

    val isOnline: Boolean
        get() {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            (connectivityManager as? ConnectivityManager)?.let {
                (it.activeNetworkInfo)?.let {
                    if (it.isConnected) return true
                }
            }
            // Reached when the service, its network info or the connection is missing.
            return false
        }

}
