// Stand-in of the app's server (not the real server): the records it keeps, read from data.json
// and from what the app sends.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * An account; otpCode set means sign-in waits for that code, googleToken is the Google ID token
 * that signs this user in.
 */
class User(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("otp_code") val otpCode: String?,
    @SerializedName("google_token") val googleToken: String?,
    @SerializedName("profile") val profile: JsonObject,
) {
    val userId: Long get() = profile["user_id"].asLong
}

/**
 * status: "new", "assigned", "sending_photos" (form received), "completed" or "deleted"; the list
 * serves all but the last two. inspectorId is the user it is assigned to. dateCreated is ISO-8601.
 */
class StoredAppointment(
    @SerializedName("appointment_id") val appointmentId: Long,
    @SerializedName("status") var status: String,
    @SerializedName("inspector_id") var inspectorId: Long?,
    @SerializedName("date_created") val dateCreated: String,
    @SerializedName("inspection_type") val inspectionType: String,
    @SerializedName("car_make") val carMake: String,
    @SerializedName("car_model") val carModel: String,
    @SerializedName("vin_number") val vinNumber: String,
    @SerializedName("user_phone") val userPhone: String,
    @SerializedName("sales_manager_name") val salesManagerName: String,
    @SerializedName("car_details") val carDetails: Map<String, String>?,
) {
    val isOpen: Boolean get() = status != COMPLETED && status != DELETED

    /**
     * The JSON the app reads: date in its format, "assigned" instead of status and inspector.
     */
    fun toWire(gson: Gson, withDetails: Boolean): JsonObject = gson.toJsonTree(this).asJsonObject.apply {
        remove("status")
        remove("inspector_id")
        addProperty("date_created", WIRE_DATE.format(Instant.parse(dateCreated)))
        addProperty("assigned", status != NEW)
        if (!withDetails) remove("car_details")
    }

    companion object {
        const val NEW = "new"
        const val ASSIGNED = "assigned"
        const val SENDING_PHOTOS = "sending_photos"
        const val COMPLETED = "completed"
        const val DELETED = "deleted"
        private val WIRE_DATE = DateTimeFormatter.ofPattern("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC)
    }
}

/**
 * A file posted to the storage upload URL under a key that the photo-URL endpoint issued.
 */
class UploadedFile(
    val key: String,
    val appointmentId: Long,
    val fileName: String?,
    val contentType: String?,
    val bytes: ByteArray,
    val fields: Map<String, String>,
)

/**
 * The record of an uploaded file that the app sent to the inspection.
 */
data class PhotoKey(
    val appointmentId: Long,
    val fileKey: String,
    val fieldId: Int,
    val comment: String?,
    val mimetype: String?,
)

/**
 * data.json. The forms' is_active_rule values are expression objects there; the app reads them
 * as JSON-encoded strings, so they are encoded on load.
 */
class StubData(
    @SerializedName("users") val users: List<User>,
    @SerializedName("appointments") val appointments: List<StoredAppointment>,
    @SerializedName("inspection_types") val forms: JsonArray,
) {
    companion object {
        fun load(file: File, gson: Gson): StubData =
            gson.fromJson(file.readText(), StubData::class.java).also { encodeRules(it.forms, gson) }

        private fun encodeRules(element: JsonElement, gson: Gson) {
            when {
                element.isJsonArray -> element.asJsonArray.forEach { encodeRules(it, gson) }
                element.isJsonObject -> element.asJsonObject.run {
                    get("is_active_rule")?.takeIf { it.isJsonObject }
                        ?.let { add("is_active_rule", JsonPrimitive(gson.toJson(it))) }
                    entrySet().forEach { encodeRules(it.value, gson) }
                }
            }
        }
    }
}
