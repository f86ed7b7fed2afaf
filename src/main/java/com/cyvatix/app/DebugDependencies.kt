package com.cyvatix.app

import android.app.Application
import okhttp3.OkHttpClient

object DebugDependencies {
  // No extra interceptors are added; the builder is returned unchanged.
  fun addOkHttpInterceptors(builder: OkHttpClient.Builder): OkHttpClient.Builder {
    return builder
  }

  /**
   * The app parameter is not used here; only setupTimber runs.
   */
  fun initOnAppCreateDependencies(app: Application) {
    setupTimber()
  }

  private fun setupTimber() {
  }

}
