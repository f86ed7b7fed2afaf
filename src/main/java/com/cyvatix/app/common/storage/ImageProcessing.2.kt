package com.cyvatix.app.common.storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max

// Smallest power of two greater than half the ratio of size to requiredSize.
fun calculate2PoweredDownscaleFactor(requiredSize: Int, size: Int): Int {
    // Also covers a zero requiredSize and the -1 sizes left by a failed bounds decode, so there is
    // no division by zero and no negative factor.
    if (requiredSize <= 2 || size <= 2) {
        return 1
    }
    // Example: limit 2000 and size 5000 give q 1.25 and factor 2 (2500 px). Size 3999 gives factor
    // 1, so the result can stay just under twice the limit.
    val q = (size / requiredSize.toFloat()) / 2
    var sc = 1
    while (sc <= q) {
        sc *= 2
    }
    return sc
}

fun FileInputStream.toResetableInputStream(): FilterInputStream {
    return MarkableFileInputStream(this)
}

fun InputStream.getImageDetails(): BitmapFactory.Options {
    val opt = BitmapFactory.Options()
    // Only header fields are filled and no pixels are allocated, but the stream is still consumed.
    opt.inJustDecodeBounds = true

    try {
        BitmapFactory.decodeStream(this, null, opt)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return opt
}

fun InputStream.readScaledBitmap(sampleScale: Int): Bitmap? {
    return try {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inSampleSize = sampleScale
        BitmapFactory.decodeStream(this, null, options)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        null
    }
}

fun Bitmap.rotate(angle: Int, recycleSource: Boolean = true): Bitmap {
    // A zero angle returns the same instance and never recycles it.
    if (angle == 0) return this
    val rotated = ImageProcessing.rotateBitmap(this, angle)
    // The source is recycled only when rotation produced a new object.
    if (recycleSource && this != rotated && !this.isRecycled) {
        recycle()
    }
    return rotated
}

fun Bitmap.saveToWEBP(destFile: File): Boolean {
    val stream = FileOutputStream(destFile)
    val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        compress(Bitmap.CompressFormat.WEBP_LOSSY, 90, stream)
    } else {
        @Suppress("DEPRECATION")
        compress(Bitmap.CompressFormat.WEBP, 90, stream)
    }
    stream.close()
    return success
}

fun InputStream.readDownscaledBitmap(limitSizes: Int): Bitmap? {
    return try {
        val imgDetails = getImageDetails()
        val downscaleFactor = calculate2PoweredDownscaleFactor(limitSizes, max(imgDetails.outWidth, imgDetails.outHeight))
        // Rewinds after the bounds pass. A stream without mark support throws IOException here and
        // null is returned.
        reset()
        readScaledBitmap(downscaleFactor)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        null
    } catch (e: IOException) {
        e.printStackTrace()
        null
    } finally {
        // Closed on every path, including success, so callers cannot reuse the stream.
        close()
    }

}
