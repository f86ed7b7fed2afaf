/*
 * Drives a camera screen that asks for camera permission, takes a photo, shows a preview,
 * optionally collects a comment, and then saves through the view model before popping back. The
 * view model owns two streams, screen state and loading, and the fragment subscribes to both in
 * onViewCreated. It renders each TakePhotoViewState by toggling the camera, preview and
 * bottom-panel views. Button clicks and the permission result are sent to the view model with
 * setState, so the screen is drawn from the emitted state. The last rendered state is cached so
 * onResume can draw it again, and isLeavedPage stops any rendering once the screen has started
 * navigating away.
 */
package com.cyvatix.app.inspection.ui.take_photo

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct

import timber.log.Timber

class TakePhotoFragment : Fragment(R.layout.fragment_take_photo), KodeinAware {

    override val kodein: Kodein by kodein()

    /**
     * Set to true each time this fragment pops itself off the back stack. From then on updateState
     * ignores new states, so a late emission cannot touch the views or navigate a second time.
     * Nothing in this class sets it back to false.
     */
    private var isLeavedPage: Boolean = false

    /**
     * Last state rendered by updateState or set by the permission callback. onResume draws it
     * again, so after onPause has closed the camera during TakePhoto, the camera is reopened.
     */
    private var state: TakePhotoViewState? = null

    private val args: TakePhotoFragmentArgs by navArgs()

    /**
     * Registered as a property initializer because the Activity Result API needs the launcher
     * registered before the fragment starts. The result is cached locally and also pushed to the
     * view model: denial leads to NoPermission (a toast, then back), and a grant leads to
     * TakePhoto.
     */
    private val permissionRequestLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (!isGranted) {
            state = TakePhotoViewState.NoPermission
            viewModel.setState(TakePhotoViewState.NoPermission)
        } else {
            state = TakePhotoViewState.TakePhoto
            viewModel.setState(TakePhotoViewState.TakePhoto)
        }
    }

    /**
     * Lazy so that args and kodein are first read after the fragment is attached. The factory
     * resolves a Kodein factory binding from TakePhotoViewModelArgs to TakePhotoViewModel and
     * fills the args from the navigation arguments. ViewModelProviders keeps the instance, so the
     * factory runs only when this fragment has none yet.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    // The cast is needed because Kodein returns a TakePhotoViewModel while create
                    // must return the generic T.
                    @Suppress("UNCHECKED_CAST")
                    return kodein.direct
                        .Factory(
                            TT(object : TypeReference<TakePhotoViewModelArgs>() {}),
                            TT(object : TypeReference<TakePhotoViewModel>() {}),
                            null
                        )
                        .invoke(
                            TakePhotoViewModelArgs(
                                args.appointmentId,
                                args.inspectionType,
                                args.sectionId,
                                args.fieldName,
                                args.fieldId,
                                args.commentAllowed
                            )
                        ) as T
                }
            }
        )
            .get(TakePhotoViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        startListeningToStates()
    }

    private fun startListeningToStates() {
        // Both subscriptions are tied to the view lifecycle owner through applyDefaultUIHandlers.
        // Stream errors are only logged, and nothing is retried.
        viewModel.listenToStateChanges()
            .applyDefaultUIHandlers(this@TakePhotoFragment.viewLifecycleOwner)
            .subscribe({
                updateState(it)
            }, Timber::e)

        viewModel.listenToLoadingState()
            .applyDefaultUIHandlers(this@TakePhotoFragment.viewLifecycleOwner)
            .subscribe({
                requireView().findViewById<ProgressBar>(R.id.loadingView).isVisible = it
            }, Timber::e)
    }

    override fun onResume() {
        super.onResume()
        // Draws the cached state again. A null cache, before any state has arrived, draws nothing.
        state?.let { updateState(it) }
    }

    private fun updateState(state: TakePhotoViewState) {
        // This guard also stops the cached state from being stored after the screen has left.
        if (isLeavedPage) return
        this.state = state
        // Each branch sets only the views it names. Any view it leaves out keeps whatever
        // visibility an earlier state gave it.
        when (state) {
            TakePhotoViewState.RequestPermissions -> {
                requireView().findViewById<ImageView>(R.id.previewView).isVisible = false
                requireView().findViewById<ImageView>(R.id.takePicture).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.bottomPanel).isVisible = false
                requireView().findViewById<CameraView>(R.id.cameraView).isVisible = false
                requestCameraPermission()
            }
            TakePhotoViewState.TakePhoto -> {
                requireView().findViewById<ImageView>(R.id.previewView).isVisible = false
                requireView().findViewById<ImageView>(R.id.takePicture).isVisible = true
                requireView().findViewById<ConstraintLayout>(R.id.bottomPanel).isVisible = false
                requireView().findViewById<CameraView>(R.id.cameraView).isVisible = true
                // Opened only when closed, because TakePhoto can be drawn many times, for example
                // on resume or on retake.
                if (!requireView().findViewById<CameraView>(R.id.cameraView).isOpened) {
                    requireView().findViewById<CameraView>(R.id.cameraView).open()
                }
            }
            TakePhotoViewState.PreviewPhoto -> {
                requireView().findViewById<ImageView>(R.id.previewView).isVisible = true
                // Shows whatever bitmap the view model holds when this state is drawn.
                requireView().findViewById<ImageView>(R.id.previewView)
                    .setImageBitmap(viewModel.bitmap)
                requireView().findViewById<ImageView>(R.id.takePicture).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.bottomPanel).isVisible = true

                requireView().findViewById<TextView>(R.id.retakePicture).isVisible = true
                requireView().findViewById<TextView>(R.id.nextButton).isVisible = true

                requireView().findViewById<EditText>(R.id.comment).isVisible = false
                requireView().findViewById<ImageView>(R.id.sendButton).isVisible = false

                requireView().findViewById<CameraView>(R.id.cameraView).isVisible = false
                // The camera is closed once there is a photo to preview, so it does not keep
                // running behind the preview or comment views.
                requireView().findViewById<CameraView>(R.id.cameraView).close()
            }
            TakePhotoViewState.AddComment -> {
                requireView().findViewById<ImageView>(R.id.takePicture).isVisible = false
                requireView().findViewById<ImageView>(R.id.previewView).isVisible = true
                requireView().findViewById<ConstraintLayout>(R.id.bottomPanel).isVisible = true
                requireView().findViewById<TextView>(R.id.retakePicture).isVisible = false
                requireView().findViewById<TextView>(R.id.nextButton).isVisible = false
                requireView().findViewById<EditText>(R.id.comment).isVisible = true
                requireView().findViewById<ImageView>(R.id.sendButton).isVisible = true
                requireView().findViewById<CameraView>(R.id.cameraView).isVisible = false
                requireView().findViewById<CameraView>(R.id.cameraView).close()

            }
            TakePhotoViewState.Finish -> {
                requireView().findViewById<CameraView>(R.id.cameraView).isVisible = false
                requireView().findViewById<CameraView>(R.id.cameraView).close()
                requireView().findViewById<ImageView>(R.id.previewView).isVisible = true
                // Set before popping so that any state still pending is ignored while the
                // navigation runs.
                isLeavedPage = true
                findNavController().popBackStack()
            }
            TakePhotoViewState.NoPermission -> {
                // Closed only if open, matching the check in onPause.
                if (requireView().findViewById<CameraView>(R.id.cameraView).isOpened) {
                    requireView().findViewById<CameraView>(R.id.cameraView).close()
                }
                // requireContext and findNavController throw if the fragment is no longer
                // attached. Such errors are logged and the screen stays where it is.
                try {
                    Toast.makeText(
                        requireContext(),
                        R.string.camera_permission_reqiured,
                        Toast.LENGTH_LONG
                    )
                        .show()
                    isLeavedPage = true
                    findNavController().popBackStack()
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
            else -> {
            }
        }
    }

    private fun requestCameraPermission() {
        permissionRequestLauncher.launch(Manifest.permission.CAMERA)
    }

    override fun onPause() {
        super.onPause()
        // The camera is released whenever the screen is paused. If the cached state is TakePhoto,
        // onResume reopens it.
        if (requireView().findViewById<CameraView>(R.id.cameraView).isOpened) {
            requireView().findViewById<CameraView>(R.id.cameraView).close()
        }
    }

    private fun setupViews() {
        // A null or blank title falls back to the generic inspection steps string.
        if (!args.title.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.titlePanel).text = args.title
        } else {
            requireView().findViewById<TextView>(R.id.titlePanel).setText(R.string.inspection_steps)
        }

        // The title panel works as a back button and marks the page as left before popping.
        requireView().findViewById<TextView>(R.id.titlePanel).setDebouncedOnClickListener {
            isLeavedPage = true
            findNavController().popBackStack()
        }

        requireView().findViewById<ImageView>(R.id.takePicture).setDebouncedOnClickListener {
            // The photo arrives later, through onPictureTaken in the listener added by
            // setupCamera.
            requireView().findViewById<CameraView>(R.id.cameraView).takePicture()
        }
        requireView().findViewById<TextView>(R.id.retakePicture).setDebouncedOnClickListener {
            // Retake goes through the view model, so the state stream draws TakePhoto again and
            // reopens the camera.
            viewModel.setState(TakePhotoViewState.TakePhoto)
        }
        requireView().findViewById<TextView>(R.id.nextButton).setDebouncedOnClickListener {
            // When comments are not allowed, the comment step is skipped and the photo is saved at
            // once with a null comment.
            if (args.commentAllowed) {
                viewModel.setState(TakePhotoViewState.AddComment)
            } else {
                saveAllClicked()
            }
        }
        requireView().findViewById<ImageView>(R.id.sendButton).setDebouncedOnClickListener {
            saveAllClicked()
        }
        setupCamera()
    }

    private fun saveAllClicked() {
        // The field is read only when comments are allowed. An empty field gives an empty string,
        // not null.
        val photoComment = if (args.commentAllowed) {
            requireView().findViewById<EditText>(R.id.comment).text?.toString()
        } else {
            null
        }
        // The safe cast yields null if there is no context, and then hiding the keyboard is
        // skipped.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(
            requireView().findViewById<EditText>(R.id.comment).windowToken,
            0
        )
        // Moves focus off the comment field onto the preview image while the save runs.
        requireView().findViewById<ImageView>(R.id.previewView).apply {
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
        // On success the screen pops itself. On failure it shows an alert with the error message,
        // or the generic save-error text when the message is null, and stays open so the user can
        // try again.
        viewModel.savePhotoAndComment(photoComment)
            .applyDefaultUIHandlers(this.viewLifecycleOwner)
            .subscribe({
                isLeavedPage = true
                findNavController().popBackStack()
            }, {
                showAlert(
                    AlertConfig(
                        getString(R.string.save_photo_title),
                        it.message ?: getString(R.string.error_save_photo)
                    )
                )
            })
    }

    private fun setupCamera() {
        requireView().findViewById<CameraView>(R.id.cameraView).addCameraListener(object :
            CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                // The camera view's current width and height are passed as a Pair together with
                // the picture result.
                viewModel.savePictureAndShowPreview(
                    result,
                    requireView().findViewById<CameraView>(R.id.cameraView).let { cameraView ->
                        cameraView.width to cameraView.height
                    }
                )
            }
        })
    }
}
