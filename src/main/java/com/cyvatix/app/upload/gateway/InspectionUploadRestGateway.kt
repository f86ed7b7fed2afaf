/*
 * Drives inspection uploads through the Retrofit API, plus a separate OkHttp client that posts
 * photo files straight to a URL. A photo takes three steps in order: getPresignedUploadUrl turns
 * the server reply into UploadUrlParams via the converter, uploadPhoto posts the file to that URL
 * as multipart form data, then sendUploadedPhotoKey reports the stored file's key to the API.
 */
package com.cyvatix.app.upload.gateway

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.domain.form.FieldValuesSnapshot
import com.cyvatix.app.inspection.repository.InspectionsConverter
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber
import java.io.File
import java.util.Locale

class InspectionUploadRestGateway(
    private val api: InspectionUploadApi,
    private val converter: InspectionsConverter,
    private val uploadPhotosClient: OkHttpClient
) {
    fun getPresignedUploadUrl(appointmentId: Long): Single<UploadUrlParams> {
        return api.getUploadPhotoUrl(appointmentId).map { converter.fromNetwork(it) }
    }

    /**
     * Deferred so the blocking call runs only on subscription, on the subscribing thread, and any
     * exception thrown while building or sending comes out as Single.error.
     */
    fun uploadPhoto(uploadParams: UploadUrlParams, filePath: String) = Single.defer {
        try {
            val file = File(filePath)

            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                // Each given form field becomes its own text part, added before the file part.
                uploadParams.formFields.entries.forEach {
                    multipartBuilder.addFormDataPart(it.key, it.value)
                }
                val mimeType = mimeTypeFromFilePath(filePath)
                multipartBuilder
                    .addFormDataPart("file", file.name, file.asRequestBody(mimeType.toMediaType()))

            val req = Request.Builder()
                .url(uploadParams.url)
                .post(multipartBuilder.build())
                .build()

            val response = FirebasePerfOkHttpClient.execute(uploadPhotosClient.newCall(req))
            // The body is read into a string before close, since OkHttp can't read it once the
            // response is closed; a missing body gives null.
            val responseBody = response.body?.string()
            Timber.d("s3 upload response: $responseBody")
            response.close()

            if (response.isSuccessful) {
                Single.just(responseBody)
            } else {
                // A failed status, e.g. 403 with message Forbidden and body X, gives
                // NetworkError("Forbidden X", 403); a null body adds nothing after the space.
                Single.error(ApiError.NetworkError(response.message + " " + responseBody.orEmpty(), response.code))
            }
        }
        catch (e: Exception) {
            Single.error(e)
        }
    }

    fun sendUploadedPhotoKey(
        appointmentId: Long,
        uploadedFileKey: String,
        fieldId: Int,
        comment: String?,
        mimeType: String
    ) = api.sendInspectionPhotoKey(
        appointmentId,
        InspectionUploadedPhotoKeyRequest(
            uploadedFileKey,
            fieldId,
            comment,
            mimeType
        )
    )

    fun sendCompleted(appointmentId: Long) = api.completeInspection(appointmentId)

    fun sendForm(appointmentId: Long, sectionValues: Map<String, FieldValuesSnapshot>)
            = api.sendInspectionForm(appointmentId, converter.formValuesToNetwork(sectionValues))

    /**
     * Case-insensitive suffix check: scan.PDF gives application/pdf, and any other path, such as
     * photo.jpg, gives image/webp.
     */
    private fun mimeTypeFromFilePath(path: String)
        = if(path.lowercase(Locale.US).endsWith(".pdf")) "application/pdf" else "image/webp"
}
