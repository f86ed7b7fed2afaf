package com.cyvatix.app.common.storage

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.FileInputStream
import java.io.IOException

object ImageProcessing {
    const val WEBP_IMAGE_QUALITY = 90
    const val BEST_IMAGE_SIZE = 2000

    /**
     * Any failure reading EXIF gives 0, meaning no rotation.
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
        // A missing orientation tag (0) is treated as normal.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0).let {
            if (it == 0)
                ExifInterface.ORIENTATION_NORMAL
            else
                it
        }

        return when (orientation) {
            // The mirrored orientations map only to their rotation; the flip itself is not
            // applied.
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
            else -> 0
        }
    }

    fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        // The angle is negated, so a positive value turns the image counterclockwise.
        matrix.postRotate(-angle)

        return try {
            // If this fails, for example when memory runs out, the source bitmap is returned
            // unrotated.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            bitmap
        }
    }

    fun loadBitmapFromFile(contentResolver: ContentResolver, imageUri: Uri, filePath: String?): Bitmap? {
        // Can be null. In that case no scale is computed and the decode falls back to half size.
        val stream = contentResolver.openInputStream(imageUri)

        val exifRotation = filePath?.let { getExifRotation(it) } ?: 0
        // Only a failed read falls back to the fixed half-size decode; a null result is returned as is
        val loadedBitmap = when (stream) {
            is FileInputStream -> {
                try {
                    val s = toResetableInputStream(stream)
                    // This return leaves the function directly, so the half-size fallback never
                    // runs for file streams.
                    return readDownscaledBitmap(s, BEST_IMAGE_SIZE)?.rotate(-exifRotation)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            else -> {
                try {
                    val scale = stream?.let { imageStream ->
                        val stat = getImageDetails(imageStream)
                        // This stream was read only for the image size. It is closed, and a new
                        // one is opened to decode.
                        imageStream.close()

                        // The downscale factor comes from the longer side compared with
                        // BEST_IMAGE_SIZE.
                        calculate2PoweredDownscaleFactor(
                            BEST_IMAGE_SIZE,
                            stat.outWidth.coerceAtLeast(stat.outHeight)
                        )
                    }

                    scale?.let { factor ->
                        return contentResolver.openInputStream(imageUri)?.let { imageStream ->
                            readScaledBitmap(imageStream, factor)?.rotate(-exifRotation).also {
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
        } ?: contentResolver.openInputStream(imageUri)?.let { readScaledBitmap(it, 2) }

        return loadedBitmap
    }

}
