/*
 * Holds one stored tracking record: the user and inspection it belongs to, its JSON info and
 * status text, and a single location reading with its timing, accuracy values and optional extras.
 * The data class carries one row's values, and its companion object holds the table name and the
 * column names that go with it.
 */
package com.cyvatix.app.tracking.repository

import android.os.Bundle

/**
 * inspectionId and extras are the only nullable properties; speed, bearing and the accuracy values
 * are non-null primitives, so a missing reading has to be stored as some number.
 */
data class TrackingEntity(
    val trackingId: Long,
    val userPhone: String,
    val userId: Long,
    val inspectionType: String,
    val inspectionId: Long?,
    val infoJson: String,
    val status: String,
    val provider: String,
    val time: Long,
    val elapsedRealtimeNanos: Long,
    val elapsedRealtimeUncertaintyNanos: Double,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    val horizontalAccuracyMeters: Float,
    val verticalAccuracyMeters: Float,
    val speedAccuracyMetersPerSecond: Float,
    val bearingAccuracyDegrees: Float,
    val extras: Bundle?
) {

    companion object {

        const val TABLE_NAME = "tracking"

        const val COLUMN_ID = "tracking_id"
        const val COLUMN_USER_PHONE = "user_phone"
        const val COLUMN_USER_ID = "user_id"
        /**
         * These four column names, and date_created below, have no matching property in the data
         * class, so an instance cannot carry their values.
         */
        const val COLUMN_VIN_NUMBER = "vin_number"
        const val COLUMN_CAR_MODEL = "car_model"
        const val COLUMN_CAR_MAKE = "car_make"
        const val COLUMN_MANAGER_NAME = "sales_manager_name"
        const val COLUMN_TYPE = "inspection_type"
        const val COLUMN_INSPECTION_ID = "inspection_id"
        const val COLUMN_INFO = "info_json"
        const val COLUMN_STATUS = "status"
        const val COLUMN_DATE = "date_created"

        /**
         * From here, each constant names the column for one location property, in the same order
         * as provider through extras in the constructor.
         */
        const val COLUMN_PROVIDER = "provider"
        const val COLUMN_TIME = "time"
        const val COLUMN_ELAPSED_REALTIME_NANOS = "elapsed_realtime_nanos"
        const val COLUMN_ELAPSED_REALTIME_UNCERTAINTY_NANOS = "elapsed_realtime_uncertainty_nanos"
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_ALTITUDE = "altitude"
        const val COLUMN_SPEED = "speed"
        const val COLUMN_BEARING = "bearing"
        const val COLUMN_HORIZONTAL_ACCURACY_METERS = "horizontal_accuracy_meters"
        const val COLUMN_VERTICAL_ACCURACY_METERS = "vertical_accuracy_meters"
        const val COLUMN_SPEED_ACCURACY_METERS_PER_SECOND = "speed_accuracy_meters_per_second"
        const val COLUMN_BEARING_ACCURACY_DEGREES = "bearing_accuracy_degrees"
        const val COLUMN_EXTRAS = "extras"

    }

}
