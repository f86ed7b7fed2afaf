// Stand-in for com.otaliastudios.cameraview's listener, see CameraView.kt.
package com.otaliastudios.cameraview

abstract class CameraListener {
    open fun onPictureTaken(result: PictureResult) {}
}
