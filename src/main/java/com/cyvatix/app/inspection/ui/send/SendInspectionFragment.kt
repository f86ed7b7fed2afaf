/*
 * Shows the upload progress of one appointment's inspection and lets the user retry after an error
 * or go back to the appointments when it is done. In onStart the fragment may send a start command
 * to InspectionUploadService, and it always binds to the service through the view model's
 * serviceConnection; onStop ends that connection and unbinds. Each progress value from the view
 * model selects one of three screens: completed, error or in progress. Each screen sets the
 * visibility of the same shared views. The view model is built lazily by a Kodein factory from the
 * appointment id and the host activity's hash code.
 */
package com.cyvatix.app.inspection.ui.send

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyvatix.app.R
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.handleApiError
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.cyvatix.app.upload.domain.InspectionUploadProgressInfo
import com.cyvatix.app.upload.service.InspectionUploadService
import kotlinx.android.synthetic.main.fragment_send_inspection.view.*
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct

class SendInspectionFragment : Fragment(R.layout.fragment_send_inspection), KodeinAware {

    override val kodein by kodein()

    val args: SendInspectionFragmentArgs by navArgs()

    /**
     * The factory ignores aClass and always builds a SendInspectionViewModel, so it is only
     * correct for the get call below. Because of the lazy delegate it first runs on first access,
     * which happens in onViewCreated or onStart, after the navigation args are readable.
     */
    private val viewModel: SendInspectionViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // The activity's hash code distinguishes view models of different host activities
                val viewModelArgs = SendInspectionViewModelArgs(
                    args.appointmentId,
                    activity?.hashCode() ?: 0
                )
                // The cast is unchecked because the Kodein factory yields a
                // SendInspectionViewModel while create must return the generic T.
                @Suppress("UNCHECKED_CAST")
                return kodein.direct.dkodein.Factory(
                    TT(object : TypeReference<SendInspectionViewModelArgs>() {}),
                    TT(object : TypeReference<SendInspectionViewModel>() {}),
                    null
                ).invoke(viewModelArgs) as T
            }
        }).get(SendInspectionViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs before the subscription so that an empty bar is shown until the first
        // progress value arrives.
        setupViews()
        listenToUploadProgress()
    }

    private fun listenToUploadProgress() {
        // The subscription is tied to viewLifecycleOwner through applyDefaultUIHandlers.
        // Completion is tested before error, so a value with both flags set shows the completed
        // screen.
        viewModel.subscribeForUploadProgressChanges()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe { progress ->
                when {
                    progress.isCompletedAllTasks -> {
                        showCompleted(progress)
                    }
                    progress.isTerminatedByError -> {
                        showError(progress.error, progress.errorMessage ?: "Unknown error")
                    }
                    else -> {
                        showProgress(progress)
                    }
                }
            }
    }

    private fun showCompleted(progress: InspectionUploadProgressInfo) {
        requireView().apply {
            animationPanel.visibility = View.VISIBLE
            // The animation is paused on completion. It is resumed again only by setupViews or
            // showProgress.
            if (animationView.isAnimating) {
                animationView.pauseAnimation()
            }
            messageLabel.visibility = View.VISIBLE
            messageLabel.setText(R.string.upload_complete)
            progressTrack.visibility = View.GONE
            progressLabel.visibility = View.GONE
            errorLabel.visibility = View.GONE
            errorButton.visibility = View.VISIBLE
            errorButton.setText(R.string.return_to_appointments)
            // The listener is replaced on each call, so the button navigates here but restarts the
            // upload on the error screen.
            errorButton.setOnClickListener {
                findNavController().navigateSafe(SendInspectionFragmentDirections.sendToAppointments())
            }
        }
    }

    private fun setupViews() {
        requireView().apply {
            animationPanel.visibility = View.VISIBLE
            if (!animationView.isAnimating) {
                animationView.resumeAnimation()
            }
            messageLabel.visibility = View.VISIBLE
            progressTrack.visibility = View.VISIBLE
            progressLabel.visibility = View.VISIBLE
            // A progress of 0 out of 1 gives a weight of 0, which is an empty bar. The total of 1
            // avoids dividing by zero before any real totals are known.
            showProgress(0, 1, "")
            errorLabel.visibility = View.GONE
            errorButton.visibility = View.GONE
        }
    }

    private fun showProgress(progress: InspectionUploadProgressInfo) {
        requireView().apply {
            animationPanel.visibility = View.VISIBLE
            messageLabel.visibility = View.VISIBLE
            progressTrack.visibility = View.VISIBLE
            progressLabel.visibility = View.VISIBLE
            errorLabel.visibility = View.GONE
            errorButton.visibility = View.GONE
        }
        // For example, 5 photos with 2 sent and the form sent gives 2 + 1 = 3 completed steps out
        // of 5 + 3 = 8.
        val completedSteps = progress.inspectionPhotosSent +
                (if (progress.inspectionFormSent) 1 else 0) +
                (if (progress.inspectionValidationSent) 1 else 0) +
                (if (progress.inspectionCacheCleared) 1 else 0)
        // Photos plus form, validation and cache clearing
        val totalSteps = progress.inspectionPhotosTotal + 3
        // Stages are checked from the latest backwards, so the furthest stage reached sets the
        // text, and a cleared cache overrides every other flag. An unsent form comes before the
        // photo counts, which are both 0 before any are known.
        val message = when {
            progress.inspectionCacheCleared -> getString(R.string.inspection_uploaded_successfully)
            progress.inspectionValidationSent -> getString(R.string.clearing_inspection_cache)
            !progress.inspectionFormSent -> getString(R.string.uploading_inspection_form)
            progress.inspectionPhotosSent == progress.inspectionPhotosTotal -> {
                getString(R.string.finishing_inspection)
            }
            else -> {
                // The counter shows the photo currently being sent, so 2 sent of 5 reads "(3/5)".
                getString(R.string.inspection_uploading_photos) +
                        " (${progress.inspectionPhotosSent + 1}/${progress.inspectionPhotosTotal})"
            }
        }
        showProgress(completedSteps, totalSteps, message)
    }

    private fun showProgress(progress: Int, total: Int, message: String) {
        requireView().apply {
            if (!animationView.isAnimating) {
                animationView.resumeAnimation()
            }
            progressView.updateLayoutParams<LinearLayout.LayoutParams> {
                // The weight is the filled fraction of the track. toFloat avoids integer division,
                // so 3 of 8 gives 0.375 rather than 0. From showProgress(progress) the total is at
                // least 3.
                weight = progress / total.toFloat()
            }
            progressLabel.text = message
        }
    }

    private fun showError(error: Throwable?, errorMessage: String) {
        requireView().apply {
            animationPanel.visibility = View.VISIBLE
            messageLabel.visibility = View.GONE
            progressTrack.visibility = View.GONE
            progressLabel.visibility = View.GONE
            errorLabel.visibility = View.VISIBLE
            errorButton.visibility = View.VISIBLE
            // Retrying sends the start command again. restartUpload hides this button once the
            // command has gone out.
            errorButton.setOnClickListener {
                restartUpload()
            }
            // Only Unauthorized and Forbidden are passed on to handleApiError. Every other error
            // shows just the message text.
            when (error) {
                is ApiError.Unauthorized -> {
                    handleApiError(error, AppAction.SendInspection)
                }
                is ApiError.Forbidden -> {
                    handleApiError(error, AppAction.SendInspection)
                }
            }
            errorLabel.text = errorMessage
            if (animationView.isAnimating) {
                animationView.pauseAnimation()
            }
        }
    }

    /**
     * The start command carries the appointment id. An exception from building or sending it is
     * recorded to Crashlytics instead of crashing, and it skips hiding the button, so the user can
     * try again.
     */
    private fun restartUpload() {
        try {
            val intent = Intent(context, InspectionUploadService::class.java)
            intent.action = InspectionUploadService.ACTION_START
            intent.putExtra(InspectionUploadService.ARG_APPOINTMENT_ID, args.appointmentId)
            context?.startService(intent)
            requireView().errorButton.visibility = View.GONE
        } catch (exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the fragment becomes visible, so while startUpload is true,
        // returning to this screen sends the start command again.
        if (args.startUpload) {
            restartUpload()
        }
        val intent = Intent(context, InspectionUploadService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not already running. This bind is paired
        // with the unbind in onStop.
        context?.bindService(intent, viewModel.serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Communication is ended before unbinding, while the connection is still bound.
        viewModel.serviceConnection.endCommunication()
        context?.unbindService(viewModel.serviceConnection)
    }

}
