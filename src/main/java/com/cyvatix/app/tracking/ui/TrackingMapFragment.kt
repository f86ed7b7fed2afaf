/*
 * Shows stored tracking points as markers on a Google map hosted in a child map fragment.
 * onViewCreated finds the child SupportMapFragment and requests the map asynchronously. When the
 * map is ready, the callback enables gestures and controls, resolves the database, converter and
 * preferences through Kodein, and loads the trackings query. It converts the rows and adds one
 * marker per point on the main thread, with the subscription bound to the view's lifecycle.
 */
package com.cyvatix.app.tracking.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.cyvatix.app.R
import com.cyvatix.app.common.prefs.AppSettings
import com.cyvatix.app.common.prefs.CountryPreferences
import com.cyvatix.app.common.prefs.UserPreferences
import com.cyvatix.app.tracking.repository.TrackingConverter
import com.cyvatix.app.tracking.repository.TrackingDB
import com.cyvatix.app.tracking.repository.TrackingEntity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.generic.instance
import org.kodein.di.generic.on

@Suppress("unused")
class TrackingMapFragment : Fragment(), KodeinAware {

  /**
   * Container used by the instance() lookups inside the map callback.
   */
  override val kodein by kodein()

  /**
   * Runs only after getMapAsync delivers a map, so all GoogleMap work lives here.
   */
  private val callback = OnMapReadyCallback { googleMap: GoogleMap ->

    val sydney = LatLng(-34.0, 151.0)
    googleMap.run {


      // ui
      uiSettings.let { uis ->

        uis.isAllGesturesEnabled = true
        uis.isZoomGesturesEnabled = true
        uis.isScrollGesturesEnabled = true
        uis.isRotateGesturesEnabled = true
        uis.isTiltGesturesEnabled = true

        uis.isZoomControlsEnabled = true

        uis.isMapToolbarEnabled = true
        uis.isMyLocationButtonEnabled = true

        uis.isCompassEnabled = true
        uis.isIndoorLevelPickerEnabled = true

      }

      // Holds zoom at 10 or closer until points arrive; the limit is lifted after markers are
      // added.
      setMinZoomPreference(10f)
      // add tracking points
      val context: Context by instance()
      val trackingDB: TrackingDB by on(context).instance()
      val converter: TrackingConverter by on(context).instance()
      val userPreferences: UserPreferences by on(context).instance()
      val countryPreferences: CountryPreferences by on(context).instance()
      val appSettings: AppSettings by on(context).instance()

      // the query itself is obtained on the IO dispatcher, then observed on the main thread
      var trackingEntities: Maybe<List<TrackingEntity>> = Maybe.just(arrayListOf<TrackingEntity>())
      // Blocks the calling thread until the DAO hands back the Maybe, replacing the empty
      // placeholder above.
      runBlocking(Dispatchers.IO + SupervisorJob()) {

        trackingEntities = trackingDB.trackingDao().getTrackings()
      }

      // Conversion runs on the IO scheduler; results come back on the main thread, where markers
      // may be added.
      trackingEntities
              .map { converter.fromDatabase(it) }
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(viewLifecycleOwner)))
              .subscribe { trackings ->

                trackings.forEach {

                  converter.transformToNetworkRequest(trackings)
                  // Unparseable coordinates fall back to 0.0, so a latitude of "abc" places the
                  // marker on the equator.
                  val pos = LatLng(it.latitude.toDoubleOrNull() ?: 0.0, it.longitude.toDoubleOrNull() ?: 0.0)
                  // The title reads utc as epoch milliseconds through Date.
                  addMarker(MarkerOptions().position(pos).title(Date(it.utc).toString()))
                  // The camera moves for every point, so it ends centred on the last one in the
                  // list.
                  moveCamera(CameraUpdateFactory.newLatLng(pos))
                }
                // Only reached on a success emission; if the Maybe completes empty, the minimum
                // zoom of 10 stays in force.
                resetMinMaxZoomPreference()

              }


    }

  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_tracking_map, container, false)
  }

 override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Without a child with id map in the layout, no callback is registered and the map stays
    // blank.
    val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
   mapFragment?.getMapAsync(callback)
  }

}
