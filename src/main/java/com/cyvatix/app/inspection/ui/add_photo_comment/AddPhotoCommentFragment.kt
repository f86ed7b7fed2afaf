/*
 * Shows a preview of a photo and a comment field, then saves both through a view model and goes
 * back. The view model is built lazily from the navigation arguments through a Kodein factory
 * binding, and it is first touched in onViewCreated. onViewCreated wires the views, then
 * subscribes to the loading state, then loads the preview. Every Rx stream here is passed the view
 * lifecycle owner through applyDefaultUIHandlers.
 */
package com.cyvatix.app.inspection.ui.add_photo_comment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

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

import kotlinx.android.synthetic.main.fragment_add_photo_comment.view.*

import timber.log.Timber

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct

class AddPhotoCommentFragment : Fragment(R.layout.fragment_add_photo_comment), KodeinAware {

    override val kodein: Kodein by kodein()

    private val args: AddPhotoCommentFragmentArgs by navArgs()

    /**
     * Set to true just before each back navigation, from either a title tap or a successful save.
     */
    private var isLeavedPage = false

    /**
     * Lazy, so the args and kodein are read only on first access. ViewModelProviders scopes the
     * instance to this fragment, so the factory runs only when no instance is cached yet.
     */
    private val viewModel: AddPhotoCommentViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            // The cast is needed because the Kodein factory yields an AddPhotoCommentViewModel
            // while create is generic in T.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                // Resolve the view model through a Kodein factory binding keyed by its argument type
                return kodein.direct.dkodein.Factory(
                    TT(object : TypeReference<AddPhotoCommentViewModelArgs>() {}),
                    TT(object : TypeReference<AddPhotoCommentViewModel>() {}),
                    null
                ).invoke(
                    AddPhotoCommentViewModelArgs(
                        appointmentId = args.appointmentId,
                        inspectionType = args.inspectionType,
                        sectionId = args.sectionId,
                        fieldName = args.fieldName,
                        fieldId = args.fieldId,
                        imageUri = Uri.parse(args.imageUri),
                        imageFilePath = args.imageFilePath
                    )
                ) as T
            }
        })[AddPhotoCommentViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        startListeningToStates()
        // The preview is requested after the loading listener is attached.
        loadPreview()
    }

    private fun loadPreview() {
        // A failed decode is only logged, which leaves previewView empty.
        viewModel.loadImagePreview().applyDefaultUIHandlers(viewLifecycleOwner).subscribe(
            {
                requireView().previewView.setImageBitmap(it)
            },
            {
                Timber.e(it)
            }
        )
    }

    private fun startListeningToStates() {
        // Each emitted flag shows or hides the loading overlay.
        viewModel.listenToLoadingState().applyDefaultUIHandlers(viewLifecycleOwner).subscribe(
            { loading ->
                requireView().loadingView.isVisible = loading
            },
            {
                Timber.e(it)
            }
        )
    }

    private fun setupViews() {
        // A null or blank title falls back to the inspection_steps string.
        if (args.title.isNullOrBlank()) {
            requireView().titlePanel.setText(R.string.inspection_steps)
        } else {
            requireView().titlePanel.text = args.title
        }
        // The title panel doubles as a back button.
        requireView().titlePanel.setDebouncedOnClickListener {
            isLeavedPage = true
            findNavController().popBackStack()
        }
        requireView().sendButton.setDebouncedOnClickListener { saveAllClicked() }

        requireView().comment.requestFocus()
        // Show the keyboard once the view is laid out
        requireView().comment.postDelayed({
            // Checked because the fragment may have been removed during the 350 ms delay.
            if (isAdded && !isDetached && requireView().comment != null) {
                requireView().comment.requestFocus()
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(requireView().comment, 0)
            }
        }, 350)

    }

    private fun saveAllClicked() {
        // Disabling and dimming the button blocks repeat saves until a result arrives.
        requireView().sendButton.isEnabled = false
        requireView().sendButton.alpha = 0.3f

        // A null text passes a null comment to the view model.
        val comment = requireView().comment.text?.toString()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(requireView().comment.windowToken, 0)

        // Focus moves to the preview so the comment field gives it up along with the keyboard.
        requireView().previewView.isClickable = true
        requireView().previewView.isFocusable = true
        requireView().previewView.isFocusableInTouchMode = true
        requireView().previewView.requestFocus()

        viewModel.savePhotoAndComment(
            comment = comment
        ).applyDefaultUIHandlers(viewLifecycleOwner).subscribe(
            {
                isLeavedPage = true
                findNavController().popBackStack()
            },
            {
                // On failure the button is restored and an alert shows the error message, or a
                // generic message when there is none.
                requireView().sendButton.isEnabled = true
                requireView().sendButton.alpha = 1f
                showAlert(
                    AlertConfig(
                        title = getString(R.string.save_photo_title),
                        message = it.message ?: getString(R.string.error_save_photo),
                    )
                )
            }
        )
    }

}
