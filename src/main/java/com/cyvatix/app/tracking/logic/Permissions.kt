/*
 * Reports whether the app holds one given permission, by comparing ContextCompat's check result
 * with PERMISSION_GRANTED.
 */
package com.cyvatix.app.tracking.logic

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

fun permissionGranted(context: Context, permission: String): Boolean =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
