/*
 * Loads an image from a content Uri at a bounded size, turns it upright by its EXIF rotation, and
 * saves bitmaps as WEBP. A file stream is wrapped so it can be rewound between the bounds pass and
 * the decode, while any other stream is opened once for bounds and again to decode. Both paths
 * take a power-of-two factor from calculate2PoweredDownscaleFactor, decode with readScaledBitmap,
 * then go through rotate.
 */
package com.cyvatix.app.common.storage

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.max

object ImageProcessing {
    const val WEBP_IMAGE_QUALITY = 90
    /**
     * Limit for the longer side, passed as requiredSize; decoded images can end up just under
     * twice this.
     */
    const val BEST_IMAGE_SIZE = 2000

    /**
     * Any failure reading EXIF, such as an unreadable file, yields 0, so the image stays as
     * decoded.
     */
    private fun getExifRotation(path: String): Int {
        try {
            val exif = ExifInterface(path)
            return getExifRotation(exif)
        } catch (ex: Exception) {
        }
        return 0
    }

    private fun getExifRotation(exif: ExifInterface): Int {
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0).let {
            if (it == 0)
                ExifInterface.ORIENTATION_NORMAL
            else
                it
        }

        return when (orientation) {
            // Transpose and transverse are mirrored rotations; only their rotation part is
            // returned, so no flip is applied.
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
            else -> 0
        }
    }

    /**
     * The angle is negated, so rotate(-90) ends as postRotate(90), a clockwise quarter turn. If
     * creating the bitmap throws, out-of-memory included, the input instance is returned.
     */
    fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(-angle)

        return try {
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            bitmap
        }
    }

    /**
     * filePath is used only for EXIF, so a null path means no rotation; the pixels always come
     * from imageUri. A failure of the first openInputStream is not caught.
     */
    fun loadBitmapFromFile(contentResolver: ContentResolver, imageUri: Uri, filePath: String?): Bitmap? {
        val stream = contentResolver.openInputStream(imageUri)

        val exifRotation = filePath?.let { getExifRotation(it) } ?: 0
        // Only a failed read falls back to the fixed half-size decode; a null result is returned as is
        val loadedBitmap = when (stream) {
            is FileInputStream -> {
                try {
                    // On success the function returns here; readDownscaledBitmap closes the stream
                    // itself.
                    return stream.toResetableInputStream().readDownscaledBitmap(BEST_IMAGE_SIZE)?.rotate(-exifRotation)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            else -> {
                try {
                    // A 4000x3000 image gives factor 2 and decodes at 2000x1500; a null stream
                    // makes scale null and leads to the fallback.
                    val scale = stream?.let { imageStream ->
                        // This stream was read only for the image size. It is closed, even when
                        // the read fails, and a new one is opened to decode.
                        val stat = imageStream.use { it.getImageDetails() }

                        calculate2PoweredDownscaleFactor(
                            BEST_IMAGE_SIZE,
                            stat.outWidth.coerceAtLeast(stat.outHeight)
                        )
                    }

                    // Once scale is set, the function returns here, with null if the second stream
                    // or the decode yields null; the fallback runs only when scale is null or an
                    // error was caught.
                    scale?.let { factor ->
                        return contentResolver.openInputStream(imageUri)?.let { imageStream ->
                            imageStream.readScaledBitmap(factor)?.rotate(-exifRotation).also {
                                imageStream.close()
                            }
                        }
                    }
                } catch (ex: OutOfMemoryError) {
                    ex.printStackTrace()
                    null
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
        } ?: contentResolver.openInputStream(imageUri)?.let { it.readScaledBitmap(2) }

        // Only the fallback result reaches this line: sample size 2 and no EXIF rotation.
        return loadedBitmap
    }

}

// Smallest power of two greater than half the ratio of size to requiredSize.
fun calculate2PoweredDownscaleFactor(requiredSize: Int, size: Int): Int {
    // Sizes of 2 or less, zero and negative included, mean a full-size decode.
    if (requiredSize <= 2 || size <= 2) {
        return 1
    }
    // Example: limit 2000 and size 5000 give halfRatio 1.25 and factor 2 (2500 px). Size 3999 gives factor
    // 1, so the result can stay just under twice the limit.
    val halfRatio = (size / requiredSize.toFloat()) / 2
    var factor = 1
    while (factor <= halfRatio) {
        factor *= 2
    }
    return factor
}

/**
 * FileInputStream has no mark support, so this wrapper is what lets readDownscaledBitmap reset
 * after the bounds pass.
 */
fun FileInputStream.toResetableInputStream(): FilterInputStream {
    return MarkableFileInputStream(this)
}

/**
 * Only the header is parsed: no bitmap is allocated, and the size lands in outWidth and outHeight.
 * The stream is consumed; exceptions are printed and the options are returned as filled so far.
 */
fun InputStream.getImageDetails(): BitmapFactory.Options {
    val opt = BitmapFactory.Options()
    opt.inJustDecodeBounds = true

    try {
        BitmapFactory.decodeStream(this, null, opt)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return opt
}

/**
 * inSampleSize 2 gives half the width and height at a quarter of the memory. Only out-of-memory is
 * caught, and data that cannot be decoded also gives null.
 */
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

/**
 * The source is recycled only if a new bitmap was made, because rotateBitmap returns the input on
 * failure and recycling it then would hand back a recycled bitmap.
 */
fun Bitmap.rotate(angle: Int, recycleSource: Boolean = true): Bitmap {
    if (angle == 0) return this
    val rotated = ImageProcessing.rotateBitmap(this, angle.toFloat())
    if (recycleSource && this != rotated && !this.isRecycled) {
        recycle()
    }
    return rotated
}

fun Bitmap.saveToWEBP(destFile: File): Boolean {
    val stream = FileOutputStream(destFile)
    // WEBP_LOSSY exists from Android R; before it, the plain WEBP format is lossy at quality below
    // 100.
    val success = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        compress(Bitmap.CompressFormat.WEBP_LOSSY, ImageProcessing.WEBP_IMAGE_QUALITY, stream)
    } else {
        @Suppress("DEPRECATION")
        compress(Bitmap.CompressFormat.WEBP, ImageProcessing.WEBP_IMAGE_QUALITY, stream)
    }
    stream.close()
    return success
}

/**
 * The stream must support reset. For a 6000x4000 image and limit 2000, halfRatio is 1.5, the
 * factor is 2 and the result is 3000x2000.
 */
fun InputStream.readDownscaledBitmap(limitSizes: Int): Bitmap? {
    return try {
        val imgDetails = getImageDetails()
        val downscaleFactor = calculate2PoweredDownscaleFactor(limitSizes, max(imgDetails.outWidth, imgDetails.outHeight))
        reset()
        readScaledBitmap(downscaleFactor)
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
        null
    } catch (e: IOException) {
        e.printStackTrace()
        null
    } finally {
        // The stream is closed on every path, success included.
        close()
    }

}
