/*
 * Runs the settings screen. It shows the app version and the user's profile, drives the GPS
 * tracking switch, offers a light or dark theme popup, and logs out after checking for assigned
 * inspections. It also switches tabs and lets the user dial or copy the inspection center's phone
 * numbers. onViewCreated reads the current theme into isDarkTheme, then wires every view in
 * setupViews before loadProfile starts the profile streams. The popup field holds only the theme
 * popup, so onPause can dismiss it.
 */
package com.cyvatix.app.settings.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.PopupWindow
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.ui.popup.PopupList
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.handleApiError
import com.cyvatix.app.common.utils.error_handling.handleError
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.cyvatix.app.settings.domain.DarkThemeMode
import com.cyvatix.app.tracking.logic.ToggleGpsInteractor
import com.cyvatix.app.tracking.logic.TrackingProvider
import com.cyvatix.app_ng.BuildConfig
import kotlinx.android.synthetic.main.fragment_settings.view.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import timber.log.Timber

class SettingsFragment : Fragment(R.layout.fragment_settings), KodeinAware {
    override val kodein by kodein()

    /**
     * The factory ignores aClass and returns the Kodein SettingsViewModel cast to T, so it only
     * works because get asks for SettingsViewModel. ViewModelProviders calls the factory only when
     * no instance is stored for this fragment yet.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return kodein.direct.instance<SettingsViewModel>() as T
            }
        }).get(SettingsViewModel::class.java)
    }

    private val toggleGpsInteractor: ToggleGpsInteractor by instance()
    private val trackingProvider: TrackingProvider by instance()
    private var popup: PopupWindow? = null
    /**
     * Tracks which theme is active so the theme popup can mark the current choice. It starts from
     * a resource and changes when the user picks a theme.
     */
    private var isDarkTheme = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isDarkTheme = resources.getBoolean(R.bool.is_dark_mode)

        setupViews()
        loadProfile()
    }

    private fun loadProfile() {
        // With version name 1.2, code 34 on API 30, this reads "v.1.2 (build: 34, api: 30)".
        view?.appVersionValue?.text = "v.${BuildConfig.VERSION_NAME} (build: ${BuildConfig.VERSION_CODE}, api: ${Build.VERSION.SDK_INT})"
        // Every profile emission rewrites the profile fields. A stream error is only logged.
        viewModel.listenToProfile()
                .applyDefaultUIHandlers(viewLifecycleOwner)
                .subscribe({ profile ->
                    view?.phoneValue?.text = profile.phone
                    view?.emailValue?.text = profile.email
                    // The country row shows the app title string, not a profile value.
                    view?.countryValue?.text = getString(R.string.app_title)
                    // listOfNotNull drops a missing address or phone list. Address "A" with phones
                    // ["1", "2"] gives "A\n1, 2". If both are null, the text is empty.
                    view?.inspectionCenterValue?.text = listOfNotNull(
                            profile.inspectionCenter?.address,
                            profile.inspectionCenter?.phones?.joinToString(", ")
                    ).joinToString("\n")
                }, Timber::e)

        // Triggers the remote profile fetch; success is only logged. Unauthorized and Forbidden
        // errors always reach handleApiError. A NetworkError reaches it only with code 400. Every
        // other error is ignored.
        viewModel.loadUserProfile()
                .applyDefaultUIHandlers(viewLifecycleOwner)
                .subscribe({
                    Timber.d("loaded remote profile")
                }, { e ->
                    when (e) {
                        is ApiError.Unauthorized -> handleApiError(error = e, action = AppAction.LoadProfile)
                        is ApiError.Forbidden -> handleApiError(error = e, action = AppAction.LoadProfile)
                        is ApiError.NetworkError -> {
                            if (e.code == 400) {
                                handleApiError(error = e, action = AppAction.LoadProfile)
                            }
                        }
                        else -> {
                        }
                    }
                })
    }

    private fun setupViews() {
        view?.logout?.apply {
            setDebouncedOnClickListener {
                logoutClicked()
            }
        }

        view?.gpsSetting?.apply {
            setDebouncedOnClickListener {
                // Tapping the row toggles the switch, which fires the switch's checked-change
                // listener. The row and the switch therefore share one path.
                gpsSettingClicked()
            }
            setOnLongClickListener {
                findNavController().navigateSafe(SettingsFragmentDirections.settingsToTrackingMap())
                // Returning true consumes the long click, so it does not also count as a normal
                // click.
                true
            }
        }

        view?.gpsSwitch?.isEnabled = true
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not run the GPS handler.
        view?.gpsSwitch?.isChecked = toggleGpsInteractor.isGpsEnabled
        view?.gpsSwitch?.setOnCheckedChangeListener(this::onGpsSwitchCheckedChangedWithPermissionCheck)

        view?.toggleTheme?.apply {
            setDebouncedOnClickListener {
                toggleThemeClicked()
            }
        }

        view?.tabSettings?.apply {
            isSelected = true
            setDebouncedOnClickListener { }
        }

        view?.tabArchive?.apply {
            setDebouncedOnClickListener {
                // Archive and inspection tabs open the same destination. The archive tab passes
                // true and the inspection tab passes false.
                findNavController().navigateSafe(SettingsFragmentDirections.settingsToAppointments(true))
            }
        }
        view?.tabInspection?.apply {
            setDebouncedOnClickListener {
                findNavController().navigateSafe(SettingsFragmentDirections.settingsToAppointments(false))
            }
        }

        view?.inspectionCenterValue?.apply {
            setDebouncedOnClickListener {
                contactInspectionCenter()
            }
        }
    }

    private fun contactInspectionCenter() {
        // Nothing happens when the view model has no phone list.
        val phones = viewModel.getInspectionCenterPhones() ?: return

        // A single number gets a two-item menu: call it or copy it. A click is matched by
        // comparing the item text with callPhone.
        if (phones.size == 1) {
            val callPhone = "Call ${phones.first()}"
            PopupList.withItems(requireContext(), listOf(callPhone, "Copy phone number"))
                    .matchAnchorWidth(true)
                    .defaultItemListAdapter(object : PopupList.IItemResolver<String> {
                        override fun getItemText(item: String): CharSequence = item
                        override fun getItemIcon(item: String): Int = 0
                    })
                    .listener(object : PopupList.IItemClickListener<String> {
                        override fun onClick(item: String) {
                            if (item == callPhone) {
                                makePhoneCall(phones.first())
                            } else {
                                copyToBuffer(phones.first())
                            }
                        }
                    })
                    .show(view!!.inspectionCenter)
            return
        }
        // An empty list shows nothing. This check runs after the single-number case, so only lists
        // of two or more numbers reach the popup below.
        if (phones.isEmpty()) return

        // Each number becomes a "Call …" item, and clicking one dials that number.
        PopupList.withItems(requireContext(), phones)
                .matchAnchorWidth(true)
                .defaultItemListAdapter(object : PopupList.IItemResolver<String> {
                    override fun getItemText(item: String): CharSequence = "Call $item"
                    override fun getItemIcon(item: String): Int = 0
                })
                .listener(object : PopupList.IItemClickListener<String> {
                    override fun onClick(item: String) {
                        makePhoneCall(item)
                    }
                })
                .show(view!!.inspectionCenter)
    }

    internal fun copyToBuffer(phone: String) {
        // If the fragment has no context, or the service is not a ClipboardManager, nothing is
        // copied.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("Inspection center phone number", phone))
    }

    internal fun makePhoneCall(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL).apply {
            this.data = Uri.parse("tel:$phone")
        }
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        // Closes the theme popup when the screen leaves the foreground and clears the field. The
        // next theme tap builds a fresh popup.
        popup?.apply {
            if (isShowing) {
                dismiss()
            }
            popup = null
        }
    }

    private fun toggleThemeClicked() {
        popup = PopupList.withItems(requireContext(), listOf(
                DarkThemeMode.LIGHT,
                DarkThemeMode.DARK
        ))
                .matchAnchorWidth(true)
                .defaultItemListAdapter(object : PopupList.IItemResolver<DarkThemeMode> {
                    override fun getItemText(item: DarkThemeMode): CharSequence = getString(item.titleId)
                    // The check mark goes on the item whose darkness matches isDarkTheme. With
                    // isDarkTheme false, LIGHT gives (false == false), so it gets ic_selected.
                    // DARK gives (true == false), so it gets 0.
                    override fun getItemIcon(item: DarkThemeMode): Int = if ((item == DarkThemeMode.DARK) == isDarkTheme) {
                        R.drawable.ic_selected
                    } else {
                        0
                    }
                })
                .listener(object : PopupList.IItemClickListener<DarkThemeMode> {
                    override fun onClick(item: DarkThemeMode) {
                        // The field is updated before the view model call, so a popup reopened on
                        // this screen marks the new choice.
                        this@SettingsFragment.isDarkTheme = item == DarkThemeMode.DARK
                        viewModel.setTheme(item)
                    }
                })
                .show(view!!.toggleTheme)
    }

    private fun logoutClicked() {
        // If the check reports true, logout proceeds directly. If it reports false, an alert asks
        // the user to confirm, and only the positive button logs out. If the check fails, logout
        // proceeds anyway.
        viewModel.checkAssignedInspections()
                .applyDefaultUIHandlers(viewLifecycleOwner)
                .subscribe({ isOk ->
                    if (isOk) {
                        logoutNoCheck()
                    } else {
                        showAlert(
                                config = AlertConfig(
                                        title = getString(R.string.logout),
                                        message = getString(R.string.logout_has_assgined_inspections),
                                        positiveButtonText = getString(R.string.clean_data_and_logout),
                                        negativeButtonText = getString(R.string.common_cancel),
                                        onClick = {
                                            if (it) {
                                                logoutNoCheck()
                                            }
                                        }
                                )
                        )
                    }
                }, {
                    logoutNoCheck()
                })
    }

    internal fun logoutNoCheck() {
        // The loading view stays up until the logout call finishes either way.
        view?.loadingView?.isVisible = true
        viewModel.logout()
                .applyDefaultUIHandlers(viewLifecycleOwner)
                .subscribe({
                    view?.loadingView?.isVisible = false

                    findNavController().navigateSafe(SettingsFragmentDirections.settingsToSplash())
                }, { e ->
                    view?.loadingView?.isGone = true
                    // Only NoInternetConnection keeps the user on this screen, after showing the
                    // error. Any other failure still navigates to the splash screen, as on
                    // success.
                    when (e) {
                        is ApiError.NoInternetConnection -> handleError(error = e, action = AppAction.Logout)
                        else -> {
                            findNavController().navigateSafe(SettingsFragmentDirections.settingsToSplash())
                        }
                    }
                })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the framework's handling, passes the request code and results to the two-argument
        // onRequestPermissionsResult.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun gpsSettingClicked() {
        view?.gpsSwitch?.toggle()
    }

    /**
     * The switch listener registered in setupViews is the permission-check variant, not this
     * method.
     */
    fun onGpsSwitchCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The preference is stored before the availability check, so the choice is kept even when
        // location is off.
        toggleGpsInteractor.isGpsEnabled = isChecked
        val isGpsAvailable = toggleGpsInteractor.isGpsAvailable(activity)
        // Only when turning GPS on while location is unavailable does it ask the interactor to
        // turn location on through the activity.
        if (isChecked && !isGpsAvailable) {
            toggleGpsInteractor.gpsOnApi(requireActivity())
        }
        // Runs on every change, so switching off also reschedules work-hours tracking with false.
        trackingProvider.scheduleWorkHoursTracking(requireContext(), isChecked)
    }
}
