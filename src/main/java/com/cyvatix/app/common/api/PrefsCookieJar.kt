/*
 * OkHttp cookie jar that keeps cookies in memory and persists them to SharedPreferences as string
 * sets keyed by the host's last two labels. The cache is seeded once from disk for the given API
 * root URL. Reads drop expired cookies and return those matching the request URL. Saves merge
 * incoming cookies by name and write the whole cache back only when something changed.
 */
package com.cyvatix.app.common.api

import android.content.Context

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class PrefsCookieJar(context: Context, currentCountryAPIRootUrl: String?) : CookieJar {

    private val prefs by lazy {
        context.getSharedPreferences("cookie", Context.MODE_PRIVATE)
    }

    private var cookiesCache = loadCookiesFromDisk(currentCountryAPIRootUrl?.toHttpUrlOrNull())

    /**
     * Expired cookies are pruned from the cache as a side effect, and the cache is replaced only
     * when that made it smaller.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> = deleteExpiredCookies(cookiesCache).also {
        if (it.size != cookiesCache.size) {
            cookiesCache = it
        }
    }.filter { it.matches(url) }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val isModified = updateCookies(cookiesCache, cookies)
        if (isModified) {
            // Stores every cookie held, with this response's merged in, under its domain key, so
            // cookies from earlier responses are kept too.
            saveCookiesToDisk(url, cookiesCache)
        }
    }

    private fun updateCookies(cookies: List<Cookie>, newCookies: List<Cookie>): Boolean {
        var result = false
        // Keyed by name alone, so an incoming cookie replaces any held cookie of the same name
        // whatever its domain or path.
        val cookiesByName: MutableMap<String, Cookie> = cookies.associateBy({ it.name }, { it }).toMutableMap()

        newCookies.forEach {
            // put returns the previous value, so a change is flagged when the incoming cookie
            // differs from it or had no predecessor.
            if (it != cookiesByName.put(it.name, it)) result = true
        }

        val unexpiredCookies = deleteExpiredCookies(cookiesByName.values.toList())
        result = result || unexpiredCookies.size != cookiesByName.size

        if (result) {
            cookiesCache = unexpiredCookies
        }

        return result
    }

    private fun loadCookiesFromDisk(apiRootUrl: HttpUrl?): List<Cookie> {
        if (apiRootUrl == null) return emptyList()
        return prefs.getStringSet(getRootDomain(apiRootUrl), emptySet())?.mapNotNull {
            Cookie.parse(apiRootUrl, it)
        } ?: emptyList()
    }


    private fun saveCookiesToDisk(url: HttpUrl, cookies: List<Cookie>) {
        val editor = prefs.edit()
        val rootDomain = getRootDomain(url)
        editor.putStringSet(rootDomain, cookies.map { it.toString() }.toSet())
        editor.apply()
    }

    private fun deleteExpiredCookies(cookies: List<Cookie>): List<Cookie> {
        val now = System.currentTimeMillis()
        return cookies.filter { it.expiresAt >= now }
    }

    /**
     * api.shop.example.com gives example.com, while example.com and localhost are returned whole.
     */
    private fun getRootDomain(url: HttpUrl): String {
        val domain = url.host
        val lastDotIndex = domain.lastIndexOf('.')
        if (lastDotIndex == -1) return domain

        val secondLastDotIndex = domain.lastIndexOf('.', lastDotIndex-1)
        if (secondLastDotIndex == -1) return domain

        return domain.substring(secondLastDotIndex+1)
    }
}
