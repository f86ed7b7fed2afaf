/*
 * Shows the values of one field as a list, lets the user toggle any number of them, and saves the
 * choice. onViewCreated sets up the views before it starts loading, so the RecyclerView already
 * holds its MultiSelectValuesAdaper when the load result arrives. The adapter's selected set is
 * the screen's copy of the choice. Each tap replaces that set and sends the whole selection to
 * viewModel.updateValue. viewModel.saveChanges runs from the title and next button, which then pop
 * the back stack, and from onPause, which does not.
 */
package com.cyvatix.app.inspection.ui.multi_select

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.closestKodein
import org.kodein.di.direct
import timber.log.Timber

class MultiSelectPickerFragment : Fragment(R.layout.fragment_multi_select_picker), KodeinAware {

    override val kodein by closestKodein()

    private val args by navArgs<MultiSelectPickerFragmentArgs>()

    /**
     * The view model is built on first access, which is in startListening after the views exist.
     * Its args come from five of the seven navigation arguments; sectionIndex and totalSections
     * are not passed. ViewModelProviders keeps the instance for this fragment, so create runs only
     * when no stored instance exists.
     */
    private val viewModel: MultiSelectPickerViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(aClass: Class<T>): T {
                val viewModelArgs = MultiSelectPickerViewModelArgs(
                    appointmentId = args.appointmentId,
                    inspectionType = args.inspectionType,
                    sectionId = args.sectionId,
                    fieldName = args.fieldName,
                    fieldId = args.fieldId
                )
                // The view model is bound in Kodein as a factory taking its args
                return kodein.direct.dkodein
                    .Factory(
                        TT(object : TypeReference<MultiSelectPickerViewModelArgs>() {}),
                        TT(object : TypeReference<MultiSelectPickerViewModel>() {}),
                        null
                    )
                    .invoke(viewModelArgs) as T
            }
        }).get(MultiSelectPickerViewModel::class.java)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run first: if startListening's result arrived before the adapter was
        // set, the as? cast would give null and the loaded values would be dropped without notice.
        setupViews()
        startListening()
    }

    private fun startListening() {
        // The spinner is hidden only in the success branch, so it stays visible if loading fails.
        requireView().findViewById<ProgressBar>(R.id.loadingView)
            .visibility = View.VISIBLE

        // On success the field label becomes the title, values fill the list and
        // fieldValue.valuesIds become the starting selection; errors are only logged.
        viewModel.loadFieldAndValue()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({ (field, values, fieldValue) ->
                requireView().findViewById<TextView>(R.id.titlePanel)
                    .text = field.label

                requireView().findViewById<ProgressBar>(R.id.loadingView)
                    .visibility = View.GONE

                (requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .adapter as? MultiSelectValuesAdaper)
                    ?.also { adapter ->
                        adapter.values = values
                        // toSet drops duplicate ids, e.g. valuesIds [3, 3, 5] gives the selection
                        // {3, 5}.
                        adapter.selected = fieldValue.valuesIds.toSet()
                        adapter.notifyDataSetChanged()
                    }

            }, Timber::e)
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.titlePanel)
            .setDebouncedOnClickListener {
                saveAndFinish(true)
            }

        requireView().findViewById<Button>(R.id.nextButton)
            .setDebouncedOnClickListener {
                saveAndFinish(true)
            }

        // The click callback reads the adapter back from rv, because the adapter is not yet
        // assigned while its own constructor argument is being built.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).also { rv ->
            rv.adapter = MultiSelectValuesAdaper(requireContext()) { value ->
                (rv.adapter as? MultiSelectValuesAdaper)
                    ?.also { adapter ->

                        val newSelection = adapter.selected.toMutableSet()
                        // Toggle on a copy, not the adapter's set in place: with {2, 5} selected,
                        // tapping id 5 gives {2} and tapping id 7 gives {2, 5, 7}.
                        if(newSelection.contains(value.id)) {
                            newSelection.remove(value.id)
                        } else {
                            newSelection.add(value.id)
                        }
                        adapter.selected = newSelection

                        // Each tap sends the full current selection, not just the changed id.
                        viewModel.updateValue(adapter.selected.toList())

                        adapter.notifyDataSetChanged()
                    }
            }
        }
    }

    /**
     * With popBackOnFinish true the screen closes only after saveChanges succeeds; on error the
     * failure is logged and the screen stays.
     */
    private fun saveAndFinish(popBackOnFinish: Boolean) {
        viewModel.saveChanges()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({
                if (popBackOnFinish) {
                    findNavController().popBackStack()
                }
            }, Timber::e)
    }

    override fun onPause() {
        super.onPause()
        // Saves without navigating, so leaving the screen by any route still calls saveChanges;
        // after a button tap, the pop pauses the fragment and saveChanges is called a second time.
        saveAndFinish(false)
    }

}
