package com.cyvatix.app.tracking.utils

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Both ids are cached in memory for the life of the process. A null result is not cached, so the
 * next call tries again.
 */
object DeviceInfoPrefs {
    private var advId: String? = null
    private var osid: String? = null

    fun getDeviceAndroidId(appContext: Context): String? {
        if(osid == null) {
            try {
                val id =
                    Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
                if (id != null) {
                    // Empty, "0" and the literal "null" are treated as no id, which leaves osid
                    // null.
                    if (id.isNotEmpty() && id != "0" && id != "null") {
                        osid = id
                    }
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return osid
    }

    fun getDeviceAdvertisingId(appContext: Context): String? {
        if(advId == null){
            try {
                // Any exception here, including the one thrown when this is called on the main
                // thread, falls back to the stored id, as an empty id does.
                val advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                val id = advertisingIdInfo.id
                val res = ids(appContext)
                if (!id.isNullOrEmpty()) {
                    advId = id
                    // persist the id for later use
                    if (!res.contains(PREF_ADID))
                    // keep the first use
                        res.edit().putString(PREF_ADID, advId).apply()
                } else {
                    if (res.contains(PREF_ADID))
                    // fall back to the stored id when none is provided
                        advId = res.getString(PREF_ADID, null)
                }
            } catch (ex: java.lang.Exception) {
                advId = ids(appContext).getString(PREF_ADID, null)
            }
        }
        return advId

    }

    private const val PREF_ADID = "inspection_adid"
    private fun ids(context: Context): SharedPreferences {
        return context.getSharedPreferences("ids", Context.MODE_PRIVATE)
    }
}
