/*
 * Hosts the splash screen: it resolves SplashViewModel through Kodein, subscribes to its state
 * stream once the view exists, and asks the view model to recheck the user on every resume. Each
 * emitted state maps to a navigation action toward login or appointments, and the offline state
 * also shows an alert.
 */
package com.cyvatix.app.splash.ui

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.cyvatix.app.R
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.utils.navigation.navigateSafe
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers

import org.kodein.di.KodeinAware
import org.kodein.di.TypeReference
import org.kodein.di.TT
import org.kodein.di.direct
import org.kodein.di.android.x.kodein

class SplashFragment : Fragment(R.layout.fragment_splash), KodeinAware {

    override val kodein by kodein()

    /**
     * The factory runs only when this fragment's ViewModel store holds no SplashViewModel yet;
     * later accesses, including after the view is recreated, reuse the cached instance.
     */
    private val viewModel: SplashViewModel by lazy {
        ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(aClass: Class<T>): T {
                    return direct.dkodein.Instance(TT(object : TypeReference<SplashViewModel>() {}), null) as T
                }
            }
        )[SplashViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The BehaviorProcessor behind this stream replays the latest state to each new
        // subscriber, so a recreated view still receives the current outcome.
        startListeningToStates()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back to this screen repeats the
        // check and the navigation.
        viewModel.checkUserStatusAndProceed()
    }

    private fun startListeningToStates() {
        viewModel.listenToState()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe { state ->
                when (state) {
                    // Animation falls to the empty else branch and leaves the screen in place
                    // while the check runs.
                    SplashState.ProceedToLogin -> {
                        findNavController().navigateSafe(SplashFragmentDirections.splashToLogin())
                    }
                    SplashState.ProceedToMain -> {
                        findNavController().navigateSafe(SplashFragmentDirections.splashToAppointments())
                    }
                    SplashState.ProceedToMainOffline -> {
                        showAlert(
                            AlertConfig(
                                title = "No internet connection",
                                message = "Switching to offline mode..."
                            )
                        )
                        findNavController().navigateSafe(SplashFragmentDirections.splashToAppointments())
                    }
                    else -> {
                    }
                }
            }
    }


}
