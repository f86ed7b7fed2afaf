/*
 * Pairs a tracking record's id with only its status text.
 */
package com.cyvatix.app.tracking.repository

data class TrackingStatusEntity(
    val trackingId: Long,
    val status: String
)
