/*
 * Gives content Uris for app files through FileProvider; the authority is the package name plus
 * ".files.provider" and must match the provider declared in the manifest.
 */
package com.cyvatix.app.common.storage

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

class GenericFileProvider : FileProvider() {
    companion object {
        fun provideUri(context: Context, file:File) =
                getUriForFile(context, context.applicationContext.packageName + ".files.provider", file)
    }
}
