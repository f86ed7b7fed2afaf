/*
 * Room queries for the queue of stored location rows. Inserts replace rows that have the same key,
 * and reads return the oldest rows first.
 */
package com.cyvatix.app.tracking.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Maybe

@Dao
interface TrackingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveTrackings(trackings: List<TrackingEntity>)

    @Query("SELECT * FROM tracking_entity WHERE tracking_id >= :id")
    fun getTracking(id: Long): Maybe<TrackingEntity>

    @Query("SELECT * FROM tracking_entity ORDER BY tracking_id ASC LIMIT 150")
    fun getTrackings(): Maybe<List<TrackingEntity>>

    /**
     * Matches on the primary key and writes only the columns that TrackingStatusEntity declares.
     */
    @Update(entity = TrackingEntity::class)
    fun updateTrackingStatus(tracking: TrackingStatusEntity): Completable

    /**
     * Uses <=, so passing the last id of a getTrackings batch removes that batch and every older
     * row.
     */
    @Query("DELETE FROM tracking_entity WHERE tracking_id <= :trackingId")
    fun deleteTracking(trackingId: Long)

    @Query("DELETE FROM tracking_entity")
    fun clearTrackings()
}
