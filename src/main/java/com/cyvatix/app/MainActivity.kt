/*
 * Starts work-hours location tracking and walks the user through location permissions, battery
 * optimisation and background-data settings. onCreate applies dark mode, shows a promo dialog if
 * any of three location permissions is missing, may open two system settings screens, then
 * schedules tracking. Permission answers come back through Dexter listeners; a full grant
 * schedules tracking again, and on Android 11+ a rationale dialog can send the user to app
 * settings. While resumed, the activity follows dark-mode preference changes.
 * justRequestedLocationEnabling links one resume, which asks for location services, to the next,
 * which reports the outcome.
 */
package com.cyvatix.app

import android.Manifest
import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyvatix.app.common.prefs.AppSettings
import com.cyvatix.app.common.ui.night.setupWindowForDarkMode
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.cyvatix.app.tracking.analytics.AnalyticsEvents
import com.cyvatix.app.tracking.analytics.AnalyticsManager
import com.cyvatix.app.tracking.analytics.TagEvent
import com.cyvatix.app.tracking.logic.ToggleGpsInteractor
import com.cyvatix.app.tracking.logic.TrackingProvider
import com.cyvatix.app.tracking.logic.permissionGranted
import com.cyvatix.app.tracking.utils.DeviceInfoPrefs
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance
import timber.log.Timber

class MainActivity :
    AppCompatActivity(),
    KodeinAware,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The four dependencies below are resolved from this container through Kodein property
     * delegates.
     */
    override val kodein: Kodein by kodein()
    private val appSettings: AppSettings by instance()
    private val gpsInteractor: ToggleGpsInteractor by instance()
    private val trackingProvider: TrackingProvider by instance()
    private val analyticsManager: AnalyticsManager by instance()

    /**
     * Set when the location-enabling prompt is launched; the next onResume reads and clears it, so
     * it reports the result rather than prompting again.
     */
    private var justRequestedLocationEnabling = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dark mode is applied here, again in onStart, and on each preference change while
        // resumed.
        setupWindowForDarkMode(appSettings.isDarkModeEnabled)

        setContentView(R.layout.activity_main)

        // The dialog shows if any one of the three is missing; it only prompts, and the request
        // itself starts from its Ok button.
        if (ContextCompat.checkSelfPermission(
                this,
                ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            showPromoPermissionsDialog()
        }

        // These run whether or not the dialog appeared, and setupTracking is called here
        // regardless of permissions; it is called again once all are granted.
        setupBatteryOptimizations()
        setupBackgroundDataRestrictions()

        setupTracking()
    }

    private fun showPromoPermissionsDialog() {
        MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)
            .setView(R.layout.dialog_promo_permissions)
            .setBackground(AppCompatResources.getDrawable(this, R.drawable.panel_16_rounded))
            .setCancelable(true)
            .setNegativeButton("Cancel") { dialog, id ->
                dialog.dismiss()
            }
            .setPositiveButton("Ok") { dialog, id ->
                // From Android 11 the permissions are requested one by one, each once the one
                // before is answered: Dexter refuses a request while another is under way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Each inner lambda is passed as next and runs from onPermissionsChecked only
                    // after the previous permission's report arrives.
                    setupPermissions(Manifest.permission.ACCESS_FINE_LOCATION) {
                        setupPermissions(Manifest.permission.ACCESS_COARSE_LOCATION) {
                            setupPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        }
                    }
                } else {
                    // Before Android 11 all three go in one request, with the default no-op next.
                    setupPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    )
                }
                // The dialog closes at once; results arrive later through the Dexter listener.
                dialog.dismiss()
            }
            .show()
    }

    public override fun onStart() {
        super.onStart()

        setupWindowForDarkMode(appSettings.isDarkModeEnabled)
    }

    /**
     * next runs after the report whatever its outcome, so a chain moves on even after a denial; it
     * is skipped only when the report is null.
     */
    private fun setupPermissions(vararg permissions: String, next: () -> Unit = {}) {
        Dexter.withContext(this)
            .withPermissions(*permissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report == null) return
                    // Only a full grant schedules tracking; a permanent denial on Android 11+
                    // opens the rationale dialog without a token, so it can only lead to settings.
                    if (report.areAllPermissionsGranted()) {
                        setupTracking()
                    } else {
                        if (report.isAnyPermissionPermanentlyDenied) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                showPermDialog(null)
                            }
                        }
                    }
                    next()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // From Android 11 the rationale dialog continues the request once it closes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // The token is handed over so closing the dialog resumes the request;
                        // before Android 11 the request simply continues with no rationale.
                        showPermDialog(token)
                    } else {
                        token?.continuePermissionRequest()
                    }
                }
            }).withErrorListener {
            }.check()
    }

    /**
     * Not cancelable, so the only way out is Ok, which dismisses and runs the dismiss listener
     * below.
     */
    private fun showPermDialog(token: PermissionToken?) {
        // Background location is the only thing this dialog asks for, so it is skipped once that
        // is granted, and a pending request goes on.
        if (permissionGranted(this, ACCESS_BACKGROUND_LOCATION)) {
            token?.continuePermissionRequest()
            return
        }

        val hasFineLocationPermission = permissionGranted(this, ACCESS_FINE_LOCATION)

        MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert)
            .setView(
                if (hasFineLocationPermission) {
                    // Fine location granted
                    R.layout.dialog_permissions_rationale
                } else {
                    // Fine location denied
                    R.layout.dialog_permissions_rationale_fine
                }
            )
            .setBackground(
                ResourcesCompat.getDrawable(
                    resources,
                    if (appSettings.isDarkModeEnabled) R.color.black else R.color.white,
                    theme
                )
            )
            .setCancelable(false)
            .setPositiveButton("Ok") { dialog, id ->
                dialog.dismiss()
            }
            .setOnDismissListener {
                // Checked again at dismissal; if it is now granted, the request resumes without
                // opening settings.
                if (permissionGranted(this, ACCESS_BACKGROUND_LOCATION)) {
                    token?.continuePermissionRequest()
                    return@setOnDismissListener
                }
                // Send the user to the app settings to grant the permission manually
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // The target app is taken from a string resource; the pending Dexter request
                    // is continued right after settings opens, and not at all if starting it
                    // throws.
                    val uri = Uri.parse(this.getString(R.string.application_uri))
                    intent.data = uri
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    token?.continuePermissionRequest()
                } catch (ex: Exception) {
                    Timber.d(ex)
                }
            }
            .create()
            .show()
    }

    /**
     * Only on Android 6+, and only when power-save mode is on and the app is not yet exempt, does
     * this open the exemption request screen.
     */
    private fun setupBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }

        val intent = Intent()
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager

        if (pm.isPowerSaveMode && !pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    /**
     * Only on Android 7+, and only when the status is ENABLED (not WHITELISTED or DISABLED), does
     * this open the background-data settings screen.
     */
    private fun setupBackgroundDataRestrictions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }

        val intent = Intent()
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
            intent.action = Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    /**
     * Passes the interactor's isGpsEnabled value to the scheduler; called from onCreate, after a
     * full permission grant, and when location becomes available after the prompt.
     */
    private fun setupTracking() {
        val isGpsEnabled = gpsInteractor.isGpsEnabled
        trackingProvider.scheduleWorkHoursTracking(this, isGpsEnabled)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unsubscribe in onPause, so preference changes are followed only while
        // the activity is in the foreground.
        appSettings.subscribeForDarkModeChanges(this)
        requestLocationEnablingIfNeed()
    }

    private fun requestLocationEnablingIfNeed() {
        // The prompt is shown only when isGpsEnabled is true and this check is false.
        val isGpsAvailable = gpsInteractor.isGpsAvailable(this)

        // Example: resume 1 finds enabled true and available false, launches gpsOnApi and sets the
        // flag; resume 2 clears it and, if now available, schedules tracking and logs ENABLED,
        // otherwise logs DISABLED; resume 3 prompts again if still unavailable.
        if (justRequestedLocationEnabling) {
            justRequestedLocationEnabling = false

            // Location enabling was show, now was handled result.
            if (isGpsAvailable) {
                setupTracking()
                // The send result is ignored; both subscribe callbacks are empty.
                analyticsManager.sendEvent(
                    TagEvent(
                        AnalyticsEvents.LOCATION_SERVICE_ENABLED,
                        deviceId = DeviceInfoPrefs.getDeviceAndroidId(this),
                        deviceAdid = DeviceInfoPrefs.getDeviceAdvertisingId(this)
                    )
                )
                    .applyDefaultUIHandlers(this)
                    .subscribe({ }, { })
            } else {
                analyticsManager.sendEvent(
                    TagEvent(
                        AnalyticsEvents.LOCATION_SERVICE_DISABLED,
                        deviceId = DeviceInfoPrefs.getDeviceAndroidId(this),
                        deviceAdid = DeviceInfoPrefs.getDeviceAdvertisingId(this)
                    )
                )
                    .applyDefaultUIHandlers(this)
                    .subscribe({ }, { })
            }
        } else {
            if (gpsInteractor.isGpsEnabled && !isGpsAvailable) {
                gpsInteractor.gpsOnApi(this)
                // Set after launching the prompt, so the next onResume, typically on return from
                // it, is treated as its answer.
                justRequestedLocationEnabling = true

                analyticsManager.sendEvent(
                    TagEvent(
                        AnalyticsEvents.SHOW_LOCATION_ENABLED_DIALOG,
                        deviceId = DeviceInfoPrefs.getDeviceAndroidId(this),
                        deviceAdid = DeviceInfoPrefs.getDeviceAdvertisingId(this)
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { })
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        appSettings.unsubscribeFromDarkModeChanges(this)
    }

    // SharedPreferences listener for dark mode changes
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        try {
            // Every change in the listened store reapplies dark mode, since the key is not
            // checked; failures are logged, not thrown.
            setupWindowForDarkMode(appSettings.isDarkModeEnabled)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }
}
