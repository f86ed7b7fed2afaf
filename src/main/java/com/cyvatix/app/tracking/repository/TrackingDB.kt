/*
 * Room database version 1 holding tracking_entity rows. BundleConverter is registered so that
 * Bundle and list fields are stored as JSON text.
 */
package com.cyvatix.app.tracking.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

private const val DATABASE_SCHEMA_VERSION = 1

@Database(entities = [TrackingEntity::class], version = DATABASE_SCHEMA_VERSION)
@TypeConverters(BundleConverter::class)
abstract class TrackingDB : RoomDatabase() {
    abstract fun trackingDao(): TrackingDao

    companion object {
        const val DATABASE_NAME = "car_inspection_tracking"
    }
}
