// Stand-in for Firebase Crashlytics, whose backend can't be had here: reports are kept in memory
// and logged instead of being sent.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    val recordedExceptions = mutableListOf<Throwable>()
    val customKeys = mutableMapOf<String, Any>()

    fun recordException(throwable: Throwable) {
        Log.w("Crashlytics", "recorded exception", throwable)
        recordedExceptions += throwable
    }

    fun setCustomKey(key: String, value: Any) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
