/*
 * Shows the closing step of an inspection: the title shows the appointment's VIN, a list shows the
 * items returned by the view model's completeness check, and two buttons send the inspection now
 * or later. onViewCreated sets up click handlers and the list adapter first, then subscribes to
 * the view model's streams, which write into those views. Both send paths ask for confirmation in
 * an alert, run prepareInspectionForUpload, and navigate only after it succeeds. Sending now also
 * starts tracking work and opens the send screen with startUpload set.
 */
package com.cyvatix.app.inspection.ui.summary

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.form.InspectionSection
import com.cyvatix.app.common.prefs.WorkPreferences
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.handleError
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.cyvatix.app.tracking.logic.TrackingProvider
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct
import org.kodein.di.generic.instance
import timber.log.Timber

/**
 * Implements KodeinAware so that the instance() delegates and the factory lookup below resolve
 * against the container that kodein() obtains from the Android context.
 */
class InspectionCompleteFragment : Fragment(R.layout.fragment_inspection_complete), KodeinAware {
    override val kodein by kodein()

    private val args: InspectionCompleteFragmentArgs by navArgs()
    /**
     * Used only on the send-now path, where its appointmentId is reset after upload preparation
     * succeeds.
     */
    private val workPreferences: WorkPreferences by instance()

    // The view model is created through a Kodein factory that takes the navigation arguments.
    private val viewModel: InspectionCompleteViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                // Looks up a factory keyed by the argument type and the view model type with a
                // null tag, then invokes it with the navigation arguments; the cast is unchecked
                // because the provider asks for a generic T. ViewModelProviders keeps the instance
                // across configuration changes, so this factory runs only when no stored view
                // model exists.
                return kodein.direct.dkodein
                    .Factory(
                        TT(object : TypeReference<InspectionCompleteViewModelArgs>() {}),
                        TT(object : TypeReference<InspectionCompleteViewModel>() {}),
                        null
                    )
                    .invoke(
                        InspectionCompleteViewModelArgs(
                            appointmentId = args.appointmentId,
                            inspectionType = args.inspectionType
                        )
                    ) as T
            }
        }).get(InspectionCompleteViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the completeness subscriber casts the RecyclerView's adapter with as?, so
        // if the adapter were not set yet the result would be null and the items would be dropped
        // without error.
        setupViews()
        startListeners()
    }

    private fun startListeners() {
        viewModel.listenToAppointmentChanges()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({
                // Each emitted appointment change replaces the title text with its VIN.
                requireView().findViewById<TextView>(R.id.titlePanel).text = it.vinNumber
            }, Timber::e)

        // The spinner is shown before the check starts and hidden only in the success callback;
        // the error path hands off to handleError without touching it.
        requireView().findViewById<ProgressBar>(R.id.loadingView).isVisible = true

        viewModel.checkInspectionCompleteness()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({ items ->
                requireView().findViewById<ProgressBar>(R.id.loadingView).isVisible = false
                (requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .adapter as? InspectionSummaryAdapter)
                    ?.apply {
                        this.items = items
                        notifyDataSetChanged()
                    }

                // With zero items the summary block and subtitle are hidden, while the finish
                // layout is shown after any successful result, so an empty list leaves only the
                // finish controls visible.
                requireView().findViewById<LinearLayout>(R.id.summaryLayout).isVisible = items.isNotEmpty()
                requireView().findViewById<TextView>(R.id.summarySubTitle).isVisible = items.isNotEmpty()
                requireView().findViewById<LinearLayout>(R.id.finishLayout).isVisible = true
            }, {
                handleError(it, AppAction.CheckInspection)
            })
    }

    private fun setupViews() {
        // Tapping the title pops back to the previous screen instead of opening a new one.
        requireView().findViewById<TextView>(R.id.titlePanel).setDebouncedOnClickListener {
            findNavController().popBackStack()
        }
        // sectionIndex is zero-based, so the label adds one: sectionIndex 4 with totalSections 5
        // reads "(5/5)".
        requireView().findViewById<TextView>(R.id.sectionLabel).text =
            "${getString(R.string.send_inspection)}" +
                    " (${args.sectionIndex + 1}/${args.totalSections})"
        requireView().findViewById<TextView>(R.id.sectionLabel).setDebouncedOnClickListener {
            // Returns to the inspection screen with the complete section preselected, using the
            // same appointment and inspection type.
            findNavController().navigateSafe(
                InspectionCompleteFragmentDirections.completeToInspection(
                    appointmentId = args.appointmentId,
                    inspectionType = args.inspectionType,
                    selectedSectionId = InspectionSection.completeSectionId
                )
            )
        }
        requireView().findViewById<TextView>(R.id.sendNowButton).setDebouncedOnClickListener {
            sendNowClicked()
        }
        requireView().findViewById<TextView>(R.id.sendLaterButton).setDebouncedOnClickListener {
            sendLaterClicked()
        }
        // The adapter callback receives a section and an optional field; the field's key becomes
        // highlightField, or null when no field is given, and sectionIndex comes from the section
        // rather than the arguments.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            InspectionSummaryAdapter(requireContext()) { section, field ->
                findNavController().navigateSafe(
                    InspectionCompleteFragmentDirections.completeToSection(
                        appointmentId = args.appointmentId,
                        inspectionType = args.inspectionType,
                        sectionId = section.id,
                        sectionIndex = section.index,
                        totalSections = args.totalSections,
                        highlightField = field?.key
                    )
                )
            }
    }

    private fun sendLaterClicked() {
        showAlert(
            AlertConfig(
                title = getString(R.string.alert_send_appointment_later_title),
                message = getString(R.string.alert_send_appointment_later_text),
                positiveButtonText = getString(R.string.alert_send_appointment_later_confirm),
                negativeButtonText = getString(R.string.common_cancel),
                onClick = { result ->
                    if (result) {
                        // Runs only when the alert reports the positive button; cancelling does
                        // nothing. Navigation to the appointment list waits for preparation to
                        // complete, and failures are only logged.
                        viewModel.prepareInspectionForUpload()
                            .applyDefaultUIHandlers(viewLifecycleOwner)
                            .subscribe({
                                findNavController().navigateSafe(
                                    InspectionCompleteFragmentDirections.completeToAppointments()
                                )
                            }, Timber::e)
                    }
                }
            )
        )
    }

    private fun sendNowClicked() {
        showAlert(
            AlertConfig(
                title = getString(R.string.alert_send_appointment_now_title),
                message = getString(R.string.alert_send_appointment_now_text),
                positiveButtonText = getString(R.string.alert_send_appointment_now_confirm),
                negativeButtonText = getString(R.string.common_cancel),
                onClick = { result ->
                    if (result) {
                        viewModel.prepareInspectionForUpload()
                            .applyDefaultUIHandlers(viewLifecycleOwner)
                            .subscribe({
                                // The tracking provider is resolved through the Kodein delegate
                                // inside the success callback, so it is looked up only after
                                // preparation succeeds.
                                val trackingProvider: TrackingProvider by instance()
                                trackingProvider.sendOneTimeWork(requireContext())
                                // Writes -1 to the stored appointmentId before moving to the send
                                // screen.
                                workPreferences.appointmentId = -1
                                // startUpload = true tells the send screen to begin the upload for
                                // this appointment right away.
                                findNavController().navigateSafe(
                                    InspectionCompleteFragmentDirections.completeToSend(
                                        appointmentId = args.appointmentId,
                                        startUpload = true
                                    )
                                )
                            }, Timber::e)
                    }
                }
            )
        )
    }
}
