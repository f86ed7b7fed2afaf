package com.cyvatix.app.tracking.logic

import android.location.Location
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.tracking.gateway.TrackingApi
import com.cyvatix.app.tracking.repository.TrackingConverter
import com.cyvatix.app.tracking.repository.TrackingDB

/**
 * Keeps location points in TrackingDB until they are sent to the server. Blocking: runs on the
 * tracking work's thread.
 */
class TrackingStorageInteractor(
    private val trackingDB: TrackingDB,
    private val converter: TrackingConverter,
    private val userPreferences: UserPreferences,
    private val api: TrackingApi
) {

    fun saveLocations(locations: List<Location>) {
        trackingDB.trackingDao().saveTrackings(converter.transformToDatabase(locations))
    }

    /**
     * Sends the stored points in batches (the DAO reads at most 150, oldest first) and deletes
     * each batch once the server took it. Nothing is sent while no user is signed in.
     */
    fun sendStoredTrackings() {
        if (userPreferences.profile == null) return
        val dao = trackingDB.trackingDao()
        while (true) {
            val batch = dao.getTrackings().blockingGet().orEmpty()
            if (batch.isEmpty()) return
            api.trackMovement(converter.transformToNetworkRequest(converter.fromDatabase(batch))).blockingGet()
            dao.deleteTracking(batch.last().trackingId)
        }
    }
}
