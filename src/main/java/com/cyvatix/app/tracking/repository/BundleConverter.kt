/*
 * Converts values to and from JSON text so Room can store them: lists of arbitrary values go
 * through Gson, and Bundles go through org.json. A Bundle is turned into JSON by walking its keys
 * and recursing into nested Bundles. JSON is turned back into a Bundle as one flat level, where
 * nested objects and arrays come back as their JSON text. So a nested Bundle returns as a String.
 * wrap and toJSONArray call each other to turn any value, including arrays of arrays, into
 * JSON-compatible form.
 */
package com.cyvatix.app.tracking.repository

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Array
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BundleConverter {
    /**
     * Null input gives an empty list, not null. Otherwise Gson chooses the element types itself,
     * so numbers come back as Double and objects come back as maps.
     */
    @TypeConverter
    fun stringToAnyList(data: String?): List<Any>? {
        val gson = Gson()
        if (data == null) {
            return emptyList()
        }

        // The anonymous TypeToken subclass keeps the generic list type, which erasure would
        // otherwise lose.
        val listType = object : TypeToken<List<Any?>?>() {}.type
        return gson.fromJson(data, listType)
    }

    /**
     * A null list is written as the text "null", which stringToAnyList reads back as null rather
     * than as an empty list.
     */
    @TypeConverter
    fun anyListToString(someObjects: List<Any?>?): String? {
        val gson = Gson()
        return gson.toJson(someObjects)
    }

    @TypeConverter
    fun getBundleFromJsonString(data: String?): Bundle? {
        return convertToBundle(data)
    }

    @TypeConverter
    fun getJsonStringFromBundle(data: Bundle?): String? {
        return convertToJson(data)
    }

    fun convertToBundle(data: String?): Bundle? {
        // Null or blank text gives a null Bundle, not an empty one.
        if (data.isNullOrBlank()) return null
        val json = JSONObject(data)
        // bundleOf picks the storage type from each value's runtime class. For example,
        // {"a":1,"b":[2],"c":null} gives a=1 as an Integer, b as the String "[2]" and c as null.
        return bundleOf(*json.keys().asSequence().map { key ->
            key to json.get(key).let { if (it == JSONObject.NULL) null else if (it is JSONArray || it is JSONObject) it.toString() else it }
        }.toList().toTypedArray())
    }

    fun convertToJson(bundle: Bundle?): String? {
        if (bundle == null) return null

        val json = JSONObject()
        val keys = bundle.keySet()
        for (key in keys) {
            try {
                if (bundle.get(key) != null) {
                    val className = bundle.get(key)?.javaClass?.name
                    // Nested bundles are converted recursively
                    if (className.equals("android.os.Bundle")) {
                        // The recursive result is a String, so a nested Bundle is stored as a
                        // quoted JSON string, not as a nested object.
                        json.put(key, convertToJson(bundle.get(key) as Bundle))
                    } else {
                        // Values that JSONObject.wrap cannot represent come back as null, and put
                        // with a null value removes the key, so those entries are dropped.
                        json.put(key, JSONObject.wrap(bundle.get(key)))
                    }
                } else {
                    json.put(key, JSONObject.wrap(bundle.get(key)))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return json.toString()
    }

    /**
     * The checks run in order. JSON values pass unchanged, collections and arrays become
     * JSONArray, maps become JSONObject, and boxed primitives and Strings pass unchanged. Any
     * other value from a java.* package becomes its toString text, and everything else, or any
     * exception, gives null.
     */
    fun wrap(`object`: Any?): Any? {
        if (`object` == null) {
            return JSONObject.NULL
        }
        if (`object` is JSONArray || `object` is JSONObject) {
            return `object`
        }
        if (`object` == JSONObject.NULL) {
            return `object`
        }
        try {
            if (`object` is Collection<*>) {
                return JSONArray(`object`)
            } else if (`object`.javaClass.isArray) {
                return toJSONArray(`object`)
            }
            if (`object` is Map<*, *>) {
                // The cast assumes String keys.
                return JSONObject(`object` as Map<String, Any>?)
            }
            if (`object` is Boolean ||
                `object` is Byte ||
                `object` is Char ||
                `object` is Double ||
                `object` is Float ||
                `object` is Int ||
                `object` is Long ||
                `object` is Short ||
                `object` is String
            ) {
                return `object`
            }
            if (`object`.javaClass.getPackage().name.startsWith("java.")) {
                return `object`.toString()
            }
        } catch (exception: Exception) {
            return null
        }
        return null
    }

    /**
     * Reflection reads primitive and object arrays alike. Each element goes through wrap, so an
     * Array<IntArray> becomes nested JSONArrays, and unsupported elements become null entries.
     */
    @Throws(JSONException::class)
    fun toJSONArray(array: Any): JSONArray {
        val result = JSONArray()
        if (!array.javaClass.isArray) {
            throw JSONException("Not a primitive array: " + array.javaClass)
        }
        val length = Array.getLength(array)
        for (i in 0 until length) {
            result.put(wrap(Array.get(array, i)))
        }
        return result
    }
}
