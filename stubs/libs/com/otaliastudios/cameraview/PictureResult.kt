// Stand-in for com.otaliastudios.cameraview's picture, see CameraView.kt: the JPEG bytes and their
// size, decoded to a bitmap on request.
package com.otaliastudios.cameraview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Size
import kotlin.math.max

fun interface BitmapCallback {
    fun onBitmapReady(bitmap: Bitmap?)
}

class PictureResult(val data: ByteArray, val size: Size) {

    fun toBitmap(callback: BitmapCallback) = toBitmap(Int.MAX_VALUE, Int.MAX_VALUE, callback)

    /**
     * Decodes at the largest power-of-two reduction that still fits maxWidth x maxHeight, then
     * calls back on the main thread.
     */
    fun toBitmap(maxWidth: Int, maxHeight: Int, callback: BitmapCallback) {
        var sampleSize = 1
        while (size.width / sampleSize > max(maxWidth, 1) || size.height / sampleSize > max(maxHeight, 1)) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
        Handler(Looper.getMainLooper()).post { callback.onBitmapReady(bitmap) }
    }
}
