/*
 * Shows the sections of one inspection form in a RecyclerView. A tapped item leads either to that
 * section or to the completion screen. The ViewModel is created once per fragment scope through a
 * Kodein factory that receives the navigation arguments. On each view creation the fragment first
 * wires the title panel and installs the adapter. It then subscribes to the loading, appointment
 * and section streams before asking the ViewModel to load sections.
 */
package com.cyvatix.app.inspection.ui.sections

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.cyvatix.app.R
import com.cyvatix.app.common.domain.Appointment
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import kotlinx.android.synthetic.main.fragment_inspection.view.*
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct
import timber.log.Timber

class InspectionFragment : Fragment(R.layout.fragment_inspection), KodeinAware {

    override val kodein by kodein()

    // Built through the Kodein factory that takes InspectionFormViewModelArgs
    private val viewModel: InspectionFormViewModel by lazy {
        // ViewModelProviders calls this factory only when no InspectionFormViewModel is stored for
        // this fragment yet, so the arguments are read once and a recreated view keeps the same
        // instance and its loaded data.
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return kodein.direct.dkodein.Factory(
                    TT(object : TypeReference<InspectionFormViewModelArgs>() {}),
                    TT(object : TypeReference<InspectionFormViewModel>() {}),
                    null
                ).invoke(InspectionFormViewModelArgs(
                    args.appointmentId,
                    args.inspectionType,
                    args.selectedSectionId
                )) as T
            }
        }).get(InspectionFormViewModel::class.java)
    }

    /**
     * The viewModel factory reads these arguments, so both are resolved on the first use of
     * viewModel.
     */
    private val args by navArgs<InspectionFragmentArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // The adapter must exist before loadData subscribes; otherwise the as? cast in the
        // sections subscriber yields null and that list is dropped.
        configureRecyclerView()
        loadData()
    }

    private fun loadData() {
        viewModel
            .listenToLoadingState()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({ loading ->
                requireView().loadingView.visibility = if (loading) View.VISIBLE else View.GONE
            }, Timber::e)
        viewModel
            .listenToAppointmentChanges()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({
                showAppointment(it)
            }, Timber::e)
        viewModel
            .listenToSectionsChanges()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe({
                // Each delivered list replaces all of the adapter's data, including the item the
                // ViewModel appends, and the whole list is redrawn.
                val adapter = requireView().recyclerView.adapter as? InspectionSectionsAdapter
                adapter?.sections = it
                adapter?.notifyDataSetChanged()
            }, Timber::e)
        // This is called after the three subscriptions exist, so the results have listeners. Each
        // new view starts another load.
        viewModel.loadSections()
    }

    private fun showAppointment(it: Appointment) {

    }

    private fun setupViews() {
        // Tapping the title panel pops this screen off the navigation back stack.
        requireView().titlePanel.setDebouncedOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun configureRecyclerView() {
        requireView().recyclerView.adapter =
            InspectionSectionsAdapter(requireContext()) { i, inspectionSection ->
                if (inspectionSection.isCompleteAndSend) {
                    findNavController().navigateSafe(
                        InspectionFragmentDirections.inspectionToComplete(
                            args.appointmentId,
                            args.inspectionType,
                            i,
                            (requireView().recyclerView.adapter as InspectionSectionsAdapter).sections.size
                        )
                    )
                } else {
                    findNavController().navigateSafe(
                        InspectionFragmentDirections.inspectionToSection(
                            args.appointmentId,
                            args.inspectionType,
                            inspectionSection.id,
                            i,
                            (requireView().recyclerView.adapter as InspectionSectionsAdapter).sections.size
                        )
                    )
                }
            }
    }
}
