// Stand-in for Google Maps (play-services-maps), which can't be had here: the map renderer is not
// rebuilt. The map keeps its markers, camera target and zoom limit, and draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class GoogleMap {
    val uiSettings = UiSettings()
    val markers = mutableListOf<Marker>()
    var cameraTarget: LatLng? = null
        private set
    var minZoomPreference: Float? = null
        private set

    fun setMinZoomPreference(minZoomPreference: Float) {
        this.minZoomPreference = minZoomPreference
    }

    fun resetMinMaxZoomPreference() {
        minZoomPreference = null
    }

    /**
     * Only appends to markers, a list the real map does not expose; nothing is drawn.
     */
    fun addMarker(options: MarkerOptions): Marker =
        Marker(options.position, options.title).also { markers += it }

    /**
     * Keeps the target only; no view moves.
     */
    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
    }
}

class UiSettings {
    var isAllGesturesEnabled = true
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isZoomControlsEnabled = false
    var isMapToolbarEnabled = false
    var isMyLocationButtonEnabled = false
    var isCompassEnabled = false
    var isIndoorLevelPickerEnabled = false
}

class CameraUpdate(val target: LatLng)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng)
}
