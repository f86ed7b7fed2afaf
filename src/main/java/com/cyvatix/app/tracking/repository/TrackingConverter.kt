/*
 * Converts Android Location fixes into TrackingEntity rows, and stored rows into TrackingParam
 * items. It then wraps a batch of those items into a TrackingRequest. Each row is tagged with the
 * phone and user id from UserPreferences and the appointment from WorkPreferences, all read when
 * the conversion runs.
 */
package com.cyvatix.app.tracking.repository

import android.location.Location
import android.os.Build
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.tracking.gateway.TrackingParam
import com.cyvatix.app.tracking.gateway.TrackingRequest
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.roundToInt

class TrackingConverter(
    private val userPreferences: UserPreferences,
    private val workPreferences: WorkPreferences
) {

    fun transformToDatabase(locations: List<Location>): List<TrackingEntity> {
        return locations.map { transformToDatabase(it) }
    }

    /**
     * Fields added in later API levels are read only on devices that support them; older devices
     * store 0.
     */
    private fun transformToDatabase(location: Location): TrackingEntity {
        // Every row gets this same constant value.
        val mockLevel: String = "type"

        val elapsedRealtimeUncertaintyNanos: Double = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            location.elapsedRealtimeUncertaintyNanos
        } else {
            0.0
        }

        val verticalAccuracyMeters: Float = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.verticalAccuracyMeters
        } else {
            0F
        }
        val speedAccuracyMetersPerSecond: Float = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.speedAccuracyMetersPerSecond
        } else {
            0F
        }
        val bearingAccuracyDegrees: Float = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.bearingAccuracyDegrees
        } else {
            0F
        }

        // The arguments are positional and must match TrackingEntity's constructor order.
        // location.time fills two slots. A missing profile stores an empty phone and user id -1.
        return TrackingEntity(
            location.time,
            userPreferences.profile?.phone ?: "",
            userPreferences.profile?.userId ?: -1L,
            mockLevel,
            if (workPreferences.appointmentId != -1L) {
                // -1 means there is no current appointment, and it is stored as null.
                workPreferences.appointmentId
            } else {
                null
            },
            "{}",
            "",
            location.provider ?: "",
            location.time,
            location.elapsedRealtimeNanos,
            elapsedRealtimeUncertaintyNanos,
            location.latitude,
            location.longitude,
            location.altitude,
            location.speed,
            location.bearing,
            location.accuracy,
            verticalAccuracyMeters,
            speedAccuracyMetersPerSecond,
            bearingAccuracyDegrees,
            location.extras
        )
    }

    fun fromDatabase(entities: List<TrackingEntity>): List<TrackingParam> {
        return entities.map { fromDatabase(it) }
    }

    /**
     * Only five fields are sent. Accuracy is rounded to the nearest metre, so 4.5 becomes 5.
     * roundToInt throws if the accuracy is NaN.
     */
    private fun fromDatabase(entity: TrackingEntity): TrackingParam {
        return TrackingParam(
            latitude = entity.latitude.toString(),
            longitude = entity.longitude.toString(),
            accuracy = entity.horizontalAccuracyMeters.roundToInt(),
            utc = entity.time,
            activeInspectionId = entity.inspectionId
        )
    }

    /**
     * utc is the send time of the request, separate from each location's own fix time.
     */
    fun transformToNetworkRequest(entities: List<TrackingParam>): TrackingRequest {
        val currentTimeMillis = System.currentTimeMillis()

        val Cal: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        Cal.timeInMillis = currentTimeMillis

        Cal.setTimeZone(TimeZone.getDefault()) // local tz

        return TrackingRequest(
            utc = currentTimeMillis,
            locations = entities
        )
    }
}
