// Stand-in for Google Maps' model classes (play-services-maps), see GoogleMap.kt.
package com.google.android.gms.maps.model

/**
 * No clamping of latitude or wrapping of longitude, unlike the real LatLng.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
}

data class Marker(val position: LatLng?, val title: String?)
