/*
 * String constants naming location-service analytics events, meant for use as the event value of a
 * TagEvent.
 */
package com.cyvatix.app.tracking.analytics

interface AnalyticsEvents {
    companion object {
        const val LOCATION_SERVICE_ENABLED = "location_service_enabled"
        const val LOCATION_SERVICE_DISABLED = "location_service_disabled"
        const val SHOW_LOCATION_ENABLED_DIALOG = "show_location_enabling_dialog"
    }
}
