// Stand-in for com.otaliastudios.cameraview, since no camera device exists here: an opened
// CameraView "takes" a plain picture (one solid colour, the view's size) and hands it to its
// listeners as a JPEG, as the real camera would.
package com.otaliastudios.cameraview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import java.io.ByteArrayOutputStream

class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val listeners = mutableListOf<CameraListener>()

    var isOpened = false
        private set

    fun open() {
        isOpened = true
    }

    fun close() {
        isOpened = false
    }

    fun addCameraListener(listener: CameraListener) {
        listeners += listener
    }

    fun takePicture() {
        if (!isOpened) return
        val width = if (width > 0) width else 640
        val height = if (height > 0) height else 480
        val picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(0x4C, 0x8B, 0xB0))
        val jpeg = ByteArrayOutputStream().use {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, it)
            it.toByteArray()
        }
        picture.recycle()
        val result = PictureResult(jpeg, android.util.Size(width, height))
        post { listeners.toList().forEach { it.onPictureTaken(result) } }
    }
}
