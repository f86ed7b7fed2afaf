// Stand-in for Firebase's Kotlin entry point, see crashlytics/FirebaseCrashlytics.kt.
package com.google.firebase.ktx

object Firebase
