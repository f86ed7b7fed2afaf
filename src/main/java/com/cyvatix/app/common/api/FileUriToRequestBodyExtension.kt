/*
 * Wraps a content URI as an OkHttp request body that reads from the ContentResolver only when
 * OkHttp writes it. The media type comes from the resolver's MIME type for the URI. The length
 * comes from the SIZE column of a query on that URI.
 */
package com.cyvatix.app.common.api

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

import java.io.InputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink
import okio.source

fun ContentResolver.readAsRequestBody(uri: Uri): RequestBody {
    return object : RequestBody() {
        override fun contentType(): MediaType? {
            return this@readAsRequestBody.getType(uri)?.toMediaTypeOrNull()
        }

        override fun writeTo(sink: BufferedSink) {
            // A fresh stream is opened on every call, so the same body can be written more than
            // once, for example on a retry.
            val inputStream: InputStream? = this@readAsRequestBody.openInputStream(uri)
            // If the resolver gives no stream, nothing is copied and the body is sent empty; use
            // closes the source after copying.
            inputStream?.source()?.use { source ->
                sink.writeAll(source)
            }
        }

        override fun contentLength(): Long {
            val cursor: Cursor? = this@readAsRequestBody.query(
                uri,
                null,
                null,
                null,
                null
            )
            // With no cursor, no row, no size column or a null size this falls back to OkHttp's
            // default of -1, meaning unknown length.
            return if (cursor != null) {
                cursor.use {
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    // moveToFirst is checked before reading, so an empty cursor falls back instead
                    // of reading a missing row; a row with SIZE 2048 yields 2048.
                    if (sizeIndex == -1 || !cursor.moveToFirst() || cursor.isNull(sizeIndex)) super.contentLength()
                    else cursor.getLong(sizeIndex)
                }
            } else super.contentLength()
        }
    }
}
