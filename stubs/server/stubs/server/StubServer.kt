// Stand-in of the app's server (not the real server): a small stateful HTTP server on this
// machine that answers the endpoints of the app's Retrofit APIs and a storage upload URL, from
// data.json and from what the app sent before.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class StubServer(
    private val dataFile: File = File("stubs/server/data.json"),
    private val port: Int = 18080,
) {
    private class HttpError(val code: Int, message: String) : Exception(message)

    private class Session(val user: User, var verified: Boolean)

    private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    private val gson = Gson()
    private var server: HttpServer? = null

    private lateinit var data: StubData
    private val sessions = mutableMapOf<String, Session>()
    private val issuedKeys = mutableMapOf<String, Long>()
    private val forms = mutableMapOf<Long, JsonObject>()
    private val files = mutableMapOf<String, UploadedFile>()
    private val keys = mutableListOf<PhotoKey>()
    private val completed = mutableListOf<Long>()
    private val events = mutableListOf<JsonObject>()
    private val points = mutableListOf<JsonObject>()
    private val batches = mutableListOf<Int>()

    init {
        reset()
    }

    val baseUrl: String get() = "http://localhost:${server?.address?.port ?: port}/"

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * Back to data.json: sessions, appointment states and everything received are dropped.
     */
    @Synchronized
    fun reset() {
        data = StubData.load(dataFile, gson)
        listOf(sessions, issuedKeys, forms, files).forEach { it.clear() }
        listOf(keys, completed, events, points, batches).forEach { it.clear() }
    }

    @Synchronized
    fun status(appointmentId: Long): String? = appointment(appointmentId)?.status

    /**
     * The user id the appointment is assigned to, null while it is new.
     */
    @Synchronized
    fun assignedTo(appointmentId: Long): Long? = appointment(appointmentId)?.inspectorId

    /**
     * The last form sent for the appointment: field key to {group, val, unit_id, field_id}.
     */
    @Synchronized
    fun formValues(appointmentId: Long): JsonObject? = forms[appointmentId]?.deepCopy()

    val uploadedFiles: Map<String, UploadedFile> get() = synchronized(this) { files.toMap() }
    val photoKeys: List<PhotoKey> get() = synchronized(this) { keys.toList() }
    val completions: List<Long> get() = synchronized(this) { completed.toList() }
    val tagEvents: List<JsonObject> get() = synchronized(this) { events.toList() }
    val movementPoints: List<JsonObject> get() = synchronized(this) { points.toList() }
    /** The number of points in each /movement request, in arrival order. */
    val movementBatches: List<Int> get() = synchronized(this) { batches.toList() }

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            synchronized(this) { 200 to route(ex) }
        } catch (e: HttpError) {
            e.code to mapOf("status" to "error", "error" to e.message)
        } catch (e: RuntimeException) {
            400 to mapOf("status" to "error", "error" to "Bad request: $e")
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val path = ex.requestURI.path
        val post = ex.requestMethod == "POST"
        if (post && path == "/storage/upload") return upload(ex)
        val api = path.removePrefix("/api-inspection/v1/")
        if (api == path) throw HttpError(404, "Not found: $path")
        when {
            post && api == "profile/login" -> return login(ex)
            post && api == "profile/google-auth" -> return googleAuth(ex)
            post && api == "otp_auth" -> return otpAuth(ex)
        }
        val user = session(ex)?.takeIf { it.verified }?.user ?: throw HttpError(401, "Not signed in")
        val id = api.substringBefore('/').toLongOrNull()
        return when {
            !post && api == "profile/logout" -> logout(ex)
            !post && api == "profile/user_settings.json" -> mapOf("settings" to user.profile)
            !post && api == "appointments" -> appointments(user, query(ex, "filter"))
            !post && api.startsWith("appointments/") -> {
                val appointment = visible(api.removePrefix("appointments/").toLong(), user)
                mapOf("results" to mapOf("appointment" to appointment.toWire(gson, withDetails = true)))
            }
            !post && api == "form-fields" -> mapOf("results" to mapOf("inspection_types" to data.forms), "status" to "ok")
            post && api == "tag-events" -> ok().also { readJson(ex)["data"].asJsonArray.mapTo(events) { it.asJsonObject } }
            post && api == "movement" -> ok().also {
                val locations = readJson(ex)["locations"].asJsonArray
                batches += locations.size()
                locations.mapTo(points) { it.asJsonObject }
            }
            id == null -> throw HttpError(404, "Not found: $path")
            post && api == "$id" -> sendForm(ex, own(id, user))
            post && api == "$id/assign" -> assign(visible(id, user), user)
            !post && api == "$id/photo" -> uploadUrl(ex, own(id, user))
            post && api == "$id/photo" -> photoKey(ex, own(id, user))
            post && api == "$id/complete" -> complete(own(id, user, allowCompleted = true))
            else -> throw HttpError(404, "Not found: ${ex.requestMethod} $path")
        }
    }

    private fun login(ex: HttpExchange): Any {
        val body = readJson(ex)
        val user = data.users.firstOrNull {
            it.email.equals(body.string("email"), ignoreCase = true) && it.password == body.string("password")
        } ?: return mapOf("status" to "error", "result" to "Wrong e-mail or password")
        val verified = openSession(ex, user)
        return mapOf("status" to "ok", "result" to if (verified) "success" else "otp_request")
    }

    private fun googleAuth(ex: HttpExchange): Any {
        val token = readJson(ex).string("token")
        val user = data.users.firstOrNull { it.googleToken != null && it.googleToken == token }
            ?: return mapOf("status" to "error", "result" to "Unknown Google account")
        val verified = openSession(ex, user)
        return mapOf("status" to "ok", "result" to if (verified) "success" else "otp_request", "otp_required" to !verified)
    }

    private fun otpAuth(ex: HttpExchange): Any {
        val session = session(ex) ?: throw HttpError(401, "No sign-in waits for a code")
        if (readJson(ex).string("code") != session.user.otpCode) {
            return mapOf("status" to "error", "errors" to mapOf("code" to "Wrong code"))
        }
        session.verified = true
        return mapOf("status" to "ok")
    }

    /**
     * A fresh session cookie, verified unless the user needs an OTP code; returns whether it is.
     */
    private fun openSession(ex: HttpExchange, user: User): Boolean {
        sessionToken(ex)?.let { sessions.remove(it) }
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(user, verified = user.otpCode == null)
        ex.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=$token; Path=/; HttpOnly")
        return user.otpCode == null
    }

    private fun logout(ex: HttpExchange): Any {
        sessions.remove(sessionToken(ex))
        ex.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=; Path=/; Max-Age=0")
        return ok()
    }

    private fun appointments(user: User, filter: String?): Any {
        val listed = data.appointments.filter { it.isOpen && (it.status == StoredAppointment.NEW || it.inspectorId == user.userId) }
            .filter { a ->
                filter.isNullOrBlank() || listOf(a.carMake, a.carModel, a.vinNumber, a.userPhone, a.salesManagerName)
                    .any { it.contains(filter, ignoreCase = true) }
            }
        return mapOf("results" to mapOf("appointments" to listed.map { it.toWire(gson, withDetails = false) }), "status" to "ok")
    }

    private fun assign(appointment: StoredAppointment, user: User): Any {
        if (appointment.status == StoredAppointment.NEW) {
            appointment.status = StoredAppointment.ASSIGNED
            appointment.inspectorId = user.userId
        }
        return if (appointment.isOpen && appointment.inspectorId == user.userId) ok()
        else mapOf("status" to "error", "error" to "The appointment is ${appointment.status}")
    }

    private fun sendForm(ex: HttpExchange, appointment: StoredAppointment): Any {
        val body = readJson(ex)
        val fieldIds = formFields(appointment.inspectionType).associate { it.string("key") to it["id"].asInt }
        body.entrySet().forEach { (key, value) ->
            if (fieldIds[key] != value.asJsonObject["field_id"]?.asInt) throw HttpError(400, "Unknown field: $key")
        }
        forms[appointment.appointmentId] = body
        appointment.status = StoredAppointment.SENDING_PHOTOS
        return ok()
    }

    /**
     * Issues a one-use-per-file key; the app posts the file with these fields to the URL.
     */
    private fun uploadUrl(ex: HttpExchange, appointment: StoredAppointment): Any {
        val key = "inspections/${appointment.appointmentId}/${UUID.randomUUID()}"
        issuedKeys[key] = appointment.appointmentId
        val host = ex.requestHeaders.getFirst("Host") ?: "localhost:$port"
        return mapOf("url" to "http://$host/storage/upload", "status" to "ok", "fields" to mapOf("key" to key))
    }

    private fun upload(ex: HttpExchange): Any {
        val parts = multipart(ex)
        val fields = parts.filter { it.fileName == null }.associate { it.name to String(it.bytes) }
        val key = fields["key"].orEmpty()
        val appointmentId = issuedKeys[key] ?: throw HttpError(403, "Unknown upload key: $key")
        val file = parts.firstOrNull { it.name == "file" } ?: throw HttpError(400, "No file part")
        files[key] = UploadedFile(key, appointmentId, file.fileName, file.contentType, file.bytes, fields)
        return mapOf("status" to "ok", "key" to key)
    }

    private fun photoKey(ex: HttpExchange, appointment: StoredAppointment): Any {
        val body = readJson(ex)
        val fileKey = body["file_key"].asString
        if (files[fileKey]?.appointmentId != appointment.appointmentId) throw HttpError(400, "No uploaded file: $fileKey")
        val fieldId = body["field_id"].asInt
        if (formFields(appointment.inspectionType).none { it["id"].asInt == fieldId }) throw HttpError(400, "Unknown field: $fieldId")
        keys += PhotoKey(appointment.appointmentId, fileKey, fieldId, body.string("comment"), body.string("mimetype"))
        appointment.status = StoredAppointment.SENDING_PHOTOS
        return ok()
    }

    private fun complete(appointment: StoredAppointment): Any {
        if (appointment.status != StoredAppointment.COMPLETED) {
            appointment.status = StoredAppointment.COMPLETED
            completed += appointment.appointmentId
        }
        return ok()
    }

    private fun appointment(id: Long) = data.appointments.firstOrNull { it.appointmentId == id }

    /**
     * New appointments are everyone's; the others only their inspector's.
     */
    private fun visible(id: Long, user: User): StoredAppointment {
        val appointment = appointment(id) ?: throw HttpError(404, "No appointment $id")
        if (appointment.status != StoredAppointment.NEW && appointment.inspectorId != user.userId) {
            throw HttpError(403, "Appointment $id is not assigned to you")
        }
        return appointment
    }

    /**
     * An appointment assigned to this user that can still take inspection data.
     */
    private fun own(id: Long, user: User, allowCompleted: Boolean = false): StoredAppointment {
        val appointment = visible(id, user)
        val closed = appointment.status == StoredAppointment.DELETED ||
            (appointment.status == StoredAppointment.COMPLETED && !allowCompleted)
        if (appointment.status == StoredAppointment.NEW || closed) {
            throw HttpError(400, "Appointment $id is ${appointment.status}")
        }
        return appointment
    }

    private fun formFields(type: String): List<JsonObject> = data.forms.map { it.asJsonObject }
        .filter { it.string("type") == type }
        .flatMap { it["sections"].asJsonArray }
        .flatMap { it.asJsonObject["form_fields"].asJsonArray }
        .map { it.asJsonObject }

    private fun sessionToken(ex: HttpExchange): String? = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }
        .map { it.trim() }
        .firstOrNull { it.startsWith("$SESSION_COOKIE=") }
        ?.substringAfter('=')

    private fun session(ex: HttpExchange): Session? = sessionToken(ex)?.let { sessions[it] }

    private fun query(ex: HttpExchange, name: String): String? = ex.requestURI.rawQuery?.split('&')
        ?.firstOrNull { it.startsWith("$name=") }
        ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun readJson(ex: HttpExchange): JsonObject =
        gson.fromJson(InputStreamReader(ex.requestBody, Charsets.UTF_8), JsonObject::class.java)
            ?: throw HttpError(400, "Expected a JSON body")

    /**
     * multipart/form-data, read through ISO-8859-1 so that each char is one byte of the body.
     */
    private fun multipart(ex: HttpExchange): List<Part> {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) throw HttpError(400, "Expected multipart/form-data")
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        return body.split("--$boundary").drop(1).dropLast(1).map { raw ->
            val headers = raw.removePrefix("\r\n").substringBefore("\r\n\r\n")
            val disposition = headers.lines().first { it.startsWith("Content-Disposition", ignoreCase = true) }
            Part(
                name = Regex("""\bname="([^"]*)"""").find(disposition)!!.groupValues[1],
                fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1),
                contentType = headers.lines().firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }
                    ?.substringAfter(':')?.trim(),
                bytes = raw.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1),
            )
        }
    }

    private fun ok() = mapOf("status" to "ok")

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        const val SESSION_COOKIE = "session"
    }
}

/**
 * Runs the stand-in by hand: [data file] [port].
 */
fun main(args: Array<String>) {
    val server = StubServer(File(args.getOrElse(0) { "stubs/server/data.json" }), args.getOrNull(1)?.toInt() ?: 18080)
    server.start()
    println("Server stand-in listening at ${server.baseUrl}")
}
