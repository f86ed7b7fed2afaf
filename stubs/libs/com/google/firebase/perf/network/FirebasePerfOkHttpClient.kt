// Stand-in for Firebase Performance's OkHttp wrapper, whose backend can't be had here: the call
// runs for real and its duration is only logged.
package com.google.firebase.perf.network

import android.util.Log
import okhttp3.Call
import okhttp3.Response

object FirebasePerfOkHttpClient {
    @JvmStatic
    fun execute(call: Call): Response {
        val start = System.currentTimeMillis()
        return call.execute().also {
            Log.d("FirebasePerf", "${call.request().url} ${it.code} in ${System.currentTimeMillis() - start} ms")
        }
    }
}
