/*
 * Shows the technician's appointments in a horizontal grid and routes each tap to a dialog or
 * screen that depends on the appointment's status. When the view is created, the fragment builds
 * the grid and tab bar, subscribes to the view model's appointment stream, starts a silent reload
 * and refreshes cached form assets, in that order. The title doubles as a search toggle: typing
 * pushes the filter text to the view model, and finishing or clearing the input decides whether
 * the search field stays open. In archive mode, appointment reloads and asset refreshes return
 * early, so the grid shows only what the view model's stream emits.
 */
package com.cyvatix.app.appointments.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.domain.InspectionStatus
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.handleError
import com.cyvatix.app.common.utils.error_handling.isOnline
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.kodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import timber.log.Timber

/**
 * Kodein-aware so that the `instance` delegates below resolve from the fragment's `kodein`
 * container; the layout is inflated by the `Fragment` constructor.
 */
class AppointmentsListFragment : Fragment(R.layout.fragment_inspections), KodeinAware {

    override val kodein by kodein()

    private val args by navArgs<AppointmentsListFragmentArgs>()

    /**
     * Written with the appointment id just before an assignment request is sent.
     */
    private val workPreferences by instance<WorkPreferences>()

    /** The search field's text listener, replaced each time the field opens. */
    private var searchWatcher: TextWatcher? = null

    /**
     * The factory builds the view model through Kodein, passing the archive flag from the
     * navigation arguments. The provider reuses a stored instance when one exists, so the factory
     * runs only when none is stored. The unchecked cast holds because only `AppointmentsViewModel`
     * is ever requested.
     */
    private val viewModel by lazy {
        ViewModelProviders
            .of(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel?> create(aClass: Class<T>): T =
                    kodein.direct.instance<AppointmentsViewModelArgs, AppointmentsViewModel>(
                        arg = AppointmentsViewModelArgs(
                            isArchive = args.isArchive
                        )
                    ) as T
            })[AppointmentsViewModel::class.java]
    }

    /**
     * `setupViews` installs the adapter before the update subscription starts, so the first
     * emission finds an `AppointmentsGridAdapter` to fill. It also reads `viewModel.prevSort`,
     * which creates the lazy view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        listenToAppointmentsUpdates()
        loadData(silent = true)
        refreshCachedAssetsIfNeeded()
    }

    /**
     * Refresh cached form assets asynchronously, if needed / if forceReload is true
     * (unless running in ARCHIVE tab).
     */
    private fun refreshCachedAssetsIfNeeded(forceReload: Boolean = false) {
        if (args.isArchive) return  // do not refresh assets if in ARCHIVE tab
        // `forceReload` is true only from pull-to-refresh; success is ignored and failures are
        // only logged at debug level.
        viewModel.refreshFormFields(forceReload = forceReload)
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({ },
                { e ->
                    Timber.d(e)
                })
    }

    /**
     * Controls the pull-to-refresh spinner around a reload. In archive mode it only clears the
     * spinner, because the refresh gesture still fires there. A silent load, such as the one from
     * `onViewCreated`, stays quiet on a network failure but still reports unauthorized or
     * forbidden responses; a user-started refresh reports every error.
     */
    private fun loadData(silent: Boolean) {
        if (args.isArchive) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            return
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        viewModel.refreshAppointments()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({ requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false },
                { e ->
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                    /** A silent load only reports authorization errors */
                    if (!silent || e is ApiError.Unauthorized || e is ApiError.Forbidden) {
                        handleError(e, AppAction.LoadAppointments)
                    }
                })
    }

    /**
     * Each emission replaces the whole list. The span count is set to one more than the list size,
     * so 3 appointments give 4 spans. The adapter gets the new list, and the empty view is shown
     * only for an empty list. Errors are logged, and nothing here subscribes again.
     */
    private fun listenToAppointmentsUpdates() {
        viewModel.listenAppointmentsUpdates()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({
                (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as? GridLayoutManager)
                    ?.spanCount = it.size + 1
                (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? AppointmentsGridAdapter)
                    ?.also { adapter ->
                        adapter.appointments = it
                        // A full rebind is used because the adapter's list was swapped as a whole.
                        adapter.notifyDataSetChanged()
                    }
                requireView().findViewById<TextView>(R.id.emptyView).visibility = if (it.isEmpty()) VISIBLE else GONE
            }, {
                Timber.e(it)
            })
    }

    /**
     * Builds the grid first, then the title, search toggle, refresh gesture and tab bar.
     */
    private fun setupViews() {
        configureRecyclerView()
        if (args.isArchive) {
            requireView().findViewById<TextView>(R.id.title).setText(R.string.tab_archive)
        } else {
            requireView().findViewById<TextView>(R.id.title).setText(R.string.inspections)
        }

        /** Title search input */
        requireView().findViewById<ImageView>(R.id.toggleSearch).visibility = VISIBLE
        requireView().findViewById<EditText>(R.id.searchInput).visibility = GONE
        // The toggle and the title both open the search field, deferred with `post` until the
        // current click has been handled.
        requireView().findViewById<ImageView>(R.id.toggleSearch).setOnClickListener {
            it.post { showSearchInput() }
        }
        requireView().findViewById<TextView>(R.id.title).setOnClickListener {
            it.post { showSearchInput() }
        }
        // A manual refresh reloads appointments non-silently and forces the cached form assets to
        // reload.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            loadData(silent = false)
            refreshCachedAssetsIfNeeded(forceReload = true)
        }

        /** Bottom navigation bar */
        requireView().findViewById<FrameLayout>(R.id.tabInspection).isSelected = !args.isArchive
        // The inspection and archive tabs navigate to this same destination with the opposite or
        // same archive flag, and the selected state mirrors that flag. The settings tab is never
        // marked selected.
        requireView().findViewById<FrameLayout>(R.id.tabInspection).setDebouncedOnClickListener {
            findNavController().navigateSafe(AppointmentsListFragmentDirections
                .appointmentsToAppointments(isArchive = false))
        }
        requireView().findViewById<FrameLayout>(R.id.tabArchive).isSelected = args.isArchive
        requireView().findViewById<FrameLayout>(R.id.tabArchive).setDebouncedOnClickListener {
            findNavController().navigateSafe(AppointmentsListFragmentDirections
                .appointmentsToAppointments(isArchive = true))
        }
        requireView().findViewById<FrameLayout>(R.id.tabSettings).isSelected = false
        requireView().findViewById<FrameLayout>(R.id.tabSettings).setDebouncedOnClickListener {
            findNavController().navigateSafe(AppointmentsListFragmentDirections.appointmentsToSettings())
        }
    }

    /**
     * Swaps the title for the input and focuses it on the next frame. Each open creates a new text
     * watcher; the `searchWatcher` field keeps the last one so it can be removed first, and
     * listeners do not pile up over repeated opens.
     */
    private fun showSearchInput() {
        requireView().findViewById<TextView>(R.id.title).visibility = GONE
        requireView().findViewById<EditText>(R.id.searchInput).visibility = VISIBLE
        requireView().findViewById<EditText>(R.id.searchInput).post {
            requireView().findViewById<EditText>(R.id.searchInput).requestFocus()
        }
        requireView().findViewById<EditText>(R.id.searchInput).removeTextChangedListener(searchWatcher)
        searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit filters live without closing the input or hiding the keyboard.
                applyFilter(false)
            }
        }
        requireView().findViewById<EditText>(R.id.searchInput).addTextChangedListener(searchWatcher)
        // Any of the five listed IME actions applies the filter and finishes input. The listener
        // returns true for every action, so other actions are consumed as well.
        requireView().findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_SEND)
                applyFilter(true)
            return@setOnEditorActionListener true
        }
        // While search is open, the toggle becomes a clear button without tint. Clearing leaves
        // the text blank, so `applyFilter(true)` then closes the search field.
        requireView().findViewById<ImageView>(R.id.toggleSearch).imageTintList = null
        requireView().findViewById<ImageView>(R.id.toggleSearch).setImageResource(R.drawable.ic_delete_night)
        requireView().findViewById<ImageView>(R.id.toggleSearch).setOnClickListener {
            requireView().findViewById<EditText>(R.id.searchInput).setText("")
            applyFilter(true)
        }
    }

    /**
     * Every resume, for example when coming back from an inspection, empties the search text.
     * Because the text is blank, `applyFilter(true)` also restores the title.
     */
    override fun onResume() {
        super.onResume()
        /** Reset filter */
        requireView().findViewById<EditText>(R.id.searchInput).setText("")
        applyFilter(true)
    }

    /**
     * Restores the search icon, its tint and its opening listener. This listener calls
     * `showSearchInput` directly, without the `post` used in `setupViews`.
     */
    private fun hideSearchInput() {
        hideKeyboardAndClearFocus()
        requireView().findViewById<TextView>(R.id.title).visibility = VISIBLE
        requireView().findViewById<EditText>(R.id.searchInput).visibility = GONE
        requireView().findViewById<ImageView>(R.id.toggleSearch).setImageResource(R.drawable.ic_search)
        requireView().findViewById<ImageView>(R.id.toggleSearch).imageTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.text)
        requireView().findViewById<ImageView>(R.id.toggleSearch).setOnClickListener {
            showSearchInput()
        }
    }

    private fun hideKeyboardAndClearFocus() {
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.searchInput).windowToken, 0)
        requireView().findViewById<EditText>(R.id.searchInput).clearFocus()
        // Focus moves to `focusTaker` so that the search input does not regain focus.
        requireView().findViewById<View>(R.id.focusTaker).requestFocus()
    }

    /**
     * The view model always gets the current text. With `finishInput`, blank text closes search,
     * while non-blank text only dismisses the keyboard and keeps the field open. For example, a
     * query of spaces counts as blank and closes search.
     */
    private fun applyFilter(finishInput: Boolean) {
        viewModel.applyFilter(requireView().findViewById<EditText>(R.id.searchInput).text.toString())
        if (finishInput) {
            val text = requireView().findViewById<EditText>(R.id.searchInput).text
            if (text.isBlank()) {
                hideSearchInput()
            } else {
                hideKeyboardAndClearFocus()
            }
        }
    }

    /**
     * Starts with one horizontal span until the first update sets the real count. The adapter's
     * starting sort comes from the view model, so a recreated view shows the sort that was last
     * applied.
     */
    private fun configureRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = AppointmentsGridAdapter(
            context = requireContext(),
            clickListener = ::appointmentClicked,
            sortClickListener = ::setSort,
            sortColumn = viewModel.prevSort
        )
    }

    /**
     * The adapter is given the view model's `prevSort` after the change, not the clicked column,
     * so it shows whatever sort the view model settled on.
     */
    private fun setSort(column: AppointmentColumn) {
        viewModel.setSort(column)
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? AppointmentsGridAdapter)?.sortColumn =
            viewModel.prevSort
    }

    private fun appointmentClicked(appointment: Appointment) {
        // Each status maps to one action. New appointments ask for assignment, assigned ones open
        // for editing, a finished form asks whether to send, upload stages resume sending, deleted
        // ones show an info alert, and any other status does nothing.
        when (appointment.status) {
            InspectionStatus.NEW -> {
                showConfirmAssignAppointmentDialog(appointment)
            }
            InspectionStatus.ASSIGNED -> {
                /** Appointment details are refreshed first if the device is online
                 * and the car details are missing. */
                loadAndOpenInspection(appointment)
            }
            InspectionStatus.UPLOADING_FORM -> {
                showConfirmSendOrContinueEditDialog(appointment)
            }
            // Upload stages already in progress go straight to the send screen with `startUpload`
            // set.
            InspectionStatus.UPLOADING_PHOTOS,
            InspectionStatus.SENDING_COMPLETION,
            InspectionStatus.CLEARING_CACHE -> {
                openSendInspection(appointment)
            }
            InspectionStatus.DELETED -> {
                showAlert(
                    AlertConfig(
                        title = getString(R.string.inspection_finished),
                        message = getString(R.string.inspection_completed_and_archived)
                    )
                )
            }
            else -> { /** ignore */ }
        }
    }

    /**
     * Confirming sends the inspection; declining reopens it for editing through the same path as
     * an assigned appointment.
     */
    private fun showConfirmSendOrContinueEditDialog(appointment: Appointment) {
        showAlert(
            AlertConfig(
                title = getString(R.string.ready_to_send),
                message = getString(R.string.send_or_continue_editing),
                positiveButtonText = getString(R.string.send_inspection),
                negativeButtonText = getString(R.string.continue_editing),
                onClick = { yes ->
                    if (yes) {
                        openSendInspection(appointment)
                    } else {
                        loadAndOpenInspection(appointment)
                    }
                }
            )
        )
    }

    /**
     * Navigates to the send screen for this appointment id and asks it to start uploading.
     */
    private fun openSendInspection(appointment: Appointment) {
        findNavController().navigateSafe(AppointmentsListFragmentDirections.appointmentsToSend(
            appointmentId = appointment.appointmentId,
            startUpload = true
        ))
    }

    private fun showConfirmAssignAppointmentDialog(appointment: Appointment) {
        showAlert(
            AlertConfig(
                title = getString(R.string.alert_assign_appointment_title),
                message = getString(R.string.alert_assign_appointment_text),
                positiveButtonText = getString(R.string.alert_assign_appointment_yes),
                negativeButtonText = getString(R.string.common_cancel),
                onClick = { yes ->
                    if (yes) assignAppointmentConfirmed(appointment)
                }))
    }

    /**
     * Shows the spinner and stores the appointment id in preferences before the request. On
     * success, the grid is redrawn and the inspection opens. On failure, the spinner hides and the
     * error is reported under the assign action.
     */
    private fun assignAppointmentConfirmed(appointment: Appointment) {
        requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = VISIBLE
        workPreferences.appointmentId = appointment.appointmentId
        viewModel.assignAppointment(appointment)
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({
                (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter)?.notifyDataSetChanged()
                requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = GONE
                loadAndOpenInspection(appointment)
            }, { e ->
                requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = GONE
                handleError(e, AppAction.AssignInspection)
            })
    }

    /**
     * Details are fetched only when the device is online and `carDetails` is null or empty. The
     * inspection opens whether the fetch succeeds or fails, using the appointment object passed
     * in. Offline, or when car details are present, it opens at once.
     */
    private fun loadAndOpenInspection(appointment: Appointment) {
        if (isOnline() && appointment.carDetails.isNullOrEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = VISIBLE
            viewModel.refreshAppointmentDetails(appointment)
                .applyDefaultUIHandlers(viewLifecycleOwner)
                .subscribe({
                    requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = GONE
                    openInspection(appointment)
                }, { _ ->
                    requireView().findViewById<ProgressBar>(R.id.loadingView).visibility = GONE
                    openInspection(appointment)
                })
        } else {
            openInspection(appointment)
        }
    }

    private fun openInspection(appointment: Appointment) {
        // No section is preselected, so the inspection screen chooses its own starting section.
        findNavController().navigateSafe(AppointmentsListFragmentDirections.appointmentsToInspection(
            appointmentId = appointment.appointmentId,
            inspectionType = appointment.inspectionType,
            selectedSectionId = null
        ))
    }

}
