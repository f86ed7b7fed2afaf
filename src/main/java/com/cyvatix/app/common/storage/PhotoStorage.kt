/*
 * Saves photos and picked files for one appointment's section field into app-private folders. Each
 * file name joins the appointment id, the cleaned section and field keys and a millisecond
 * timestamp, so files can later be listed or deleted by a name prefix. The save methods return
 * Singles that subscribe on the main thread and then decode and write on the IO scheduler. Each
 * bitmap is recycled once its WebP file is written, and folders are created on first use.
 */
package com.cyvatix.app.common.storage

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.otaliastudios.cameraview.PictureResult
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class PhotoStorage(private val context: Context) {

    /**
     * Each run of characters that are not ASCII letters or digits becomes one hyphen, so "Front
     * Door/1" becomes "Front-Door-1". Underscores therefore stay free to act as separators.
     */
    private val fileNameRegex = Regex("[^0-9a-zA-Z]+")

    /**
     * Falls back to the internal cache when externalCacheDir returns null, for example when
     * external storage is unavailable.
     */
    private val cacheDir: File by lazy {
        context.externalCacheDir ?: context.cacheDir
    }

    private val persistentDir: File by lazy {
        context.filesDir ?: cacheDir
    }

    /**
     * The folder is created the first time it is used; mkdirs also succeeds quietly when it
     * already exists.
     */
    private val tempDir by lazy {
        File(cacheDir, "temp").apply { mkdirs() }
    }

    private val photosDir by lazy {
        File(persistentDir, "photos").apply { mkdirs() }
    }

    /**
     * The file goes into the temp cache folder, so getPhotos and deletePhotos never see it,
     * because they list only photosDir.
     */
    fun newFileForCameraResult(appointmentId: Long, sectionId: String, fieldKey: String): File {
        return File(tempDir, "${appointmentId}_${sectionId.encoded()}_${fieldKey.encoded()}_${System.currentTimeMillis()}.webp")
    }

    fun newPhotoFile(appointmentId: Long, sectionId: String, fieldKey: String): File {
        return File(photosDir, "${appointmentId}_${sectionId.encoded()}_${fieldKey.encoded()}_${System.currentTimeMillis()}.webp")
    }

    /**
     * The name shares the photo prefix and folder, so deletePhotos removes PDFs along with photos.
     */
    private fun newPdfFile(appointmentId: Long, sectionId: String, fieldKey: String): File {
        return File(photosDir, "${appointmentId}_${sectionId.encoded()}_${fieldKey.encoded()}_${System.currentTimeMillis()}.pdf")
    }

    private fun String.encoded() = replace(fileNameRegex, "-")

    /**
     * Narrows from most to least specific key. For example, (7, "A B", null) gives "7_A-B_". The
     * trailing underscore stops id 7 from matching 70. A blank sectionId ignores fieldKey.
     */
    private fun getFilePrefix(appointmentId: Long?, sectionId: String? = null, fieldKey: String? = null) = when {
        appointmentId == null -> ""
        sectionId.isNullOrBlank() -> "${appointmentId}_"
        fieldKey.isNullOrBlank() -> "${appointmentId}_${sectionId.encoded()}_"
        else -> "${appointmentId}_${sectionId.encoded()}_${fieldKey.encoded()}_"
    }

    /**
     * A blank prefix, which happens only when appointmentId is null, lists every file. If
     * listFiles returns null, the !! throws and the Single fails.
     */
    private fun getPhotos(appointmentId: Long?, sectionId: String? = null, fieldKey: String? = null) = Single.just(getFilePrefix(appointmentId, sectionId, fieldKey))
            .map { filePrefix ->
                if (filePrefix.isBlank()) {
                    photosDir.listFiles()!!.toList()
                } else
                    photosDir.listFiles { _, name -> name.startsWith(filePrefix) }!!.toList()
            }

    /**
     * The result of each delete is ignored, so the Completable completes even when some files
     * remain. With all arguments null, every stored photo and PDF is removed.
     */
    fun deletePhotos(appointmentId: Long? = null, sectionId: String? = null, fieldKey: String? = null): Completable {
        return getPhotos(appointmentId, sectionId, fieldKey)
                .flatMapCompletable { files -> Completable.fromCallable { files.map { it.delete() } } }
    }

    fun saveFile(appointmentId: Long, sectionId: String, fieldKey: String, fileUri: Uri): Single<File> {
        return Single.just(fileUri)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map {
                    var inputStream = context.contentResolver.openInputStream(fileUri)

                    // Only file-backed streams are tried as images. Any other stream, or a failed
                    // decode, is copied byte for byte into a .pdf file.
                    if (inputStream is FileInputStream) {
                        try {
                            // Decodes a downscaled bitmap bounded by
                            // ImageProcessing.BEST_IMAGE_SIZE through a stream that can be reset.
                            val inputImg = inputStream.toResetableInputStream().readDownscaledBitmap(ImageProcessing.BEST_IMAGE_SIZE)
                            // A null result means the bytes were not a decodable image, so control
                            // falls through to the PDF copy.
                            if (inputImg != null) {
                                val outputImg = newPhotoFile(appointmentId, sectionId, fieldKey)
                                val success = inputImg.saveToWEBP(outputImg)
                                inputImg.recycle()
                                if (!success) {
                                    throw RuntimeException("Couldn't save your photo to ${outputImg.absolutePath}")
                                }
                                return@map outputImg
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // The decode attempt has consumed the first stream, so the copy needs a
                        // fresh one opened from the start.
                        inputStream = context.contentResolver.openInputStream(fileUri) //get a new, uncorrupted InputStream
                    }

                    val outputPdf = newPdfFile(appointmentId, sectionId, fieldKey)

                    val outputStream = FileOutputStream(outputPdf)
                    // A null stream leaves an empty file. Both streams are closed even if the copy
                    // fails.
                    outputStream.use { inputStream.use { it?.copyTo(outputStream) } }

                    outputPdf
                }
    }

    fun savePhoto(appointmentId: Long, sectionId: String, fieldKey: String, fileUri: Uri, filePath: String): Single<File> {
        return Single.just(context.contentResolver)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map {
                    // A null bitmap becomes an error of the returned Single.
                    val inputImg =
                            ImageProcessing.loadBitmapFromFile(it, fileUri, filePath) ?: throw RuntimeException("Cannot save image file: $fileUri")
                    val outputImg = newPhotoFile(appointmentId, sectionId, fieldKey)
                    val success = inputImg.saveToWEBP(outputImg)
                    inputImg.recycle()
                    if (!success) {
                        throw RuntimeException("Couldn't save your photo to ${outputImg.absolutePath}")
                    }
                    outputImg
                }
    }

    fun savePhoto(appointmentId: Long, sectionId: String, fieldKey: String, picture: PictureResult): Single<File> {
        // Turns the callback-based toBitmap into a Single, and a null bitmap becomes an
        // IOException error.
        return Single.create<Bitmap> { s ->
            picture.toBitmap {
                if (it != null) s.onSuccess(it) else s.onError(IOException("Couldn't convert your photo to WebP"))
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map { inputImg ->
                    val outputImg = newPhotoFile(appointmentId, sectionId, fieldKey)
                    val success = inputImg.saveToWEBP(outputImg)
                    inputImg.recycle()
                    if (!success) {
                        throw IOException("Couldn't save your photo to ${outputImg.absolutePath}")
                    }
                    outputImg
                }
    }


    fun loadImagePreview(imageUri: Uri, filePath: String): Single<Bitmap> {
        return Single.just(context.contentResolver)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map {
                    // In RxJava 2, a map that returns null signals a NullPointerException, so an
                    // unreadable image arrives as an error rather than a null value.
                    ImageProcessing.loadBitmapFromFile(it, imageUri, filePath)
                }
    }
}
