/*
 * Names the screen states of the photo-taking flow, including permission handling.
 */
package com.cyvatix.app.inspection.ui.take_photo

enum class TakePhotoViewState {
    TakePhoto,
    AddComment,
    PreviewPhoto,
    Finish,
    NoPermission,
    RequestPermissions
}
