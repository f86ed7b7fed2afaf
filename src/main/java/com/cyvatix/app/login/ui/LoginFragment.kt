/*
 * Runs the sign-in screen: a username/password form and a Google sign-in button each call
 * LoginViewModel, and the response decides between an OTP prompt, an error alert, or loading the
 * profile. Every successful path ends in loadProfileAndOpenApp, which navigates to the
 * appointments screen by one of two directions picked by the isRelogin navigation argument. The
 * OTP dialog feeds its code back through sendOtpCode, which reopens the dialog as long as the
 * response carries a code error. All Rx chains pass through applyDefaultUIHandlers with the view
 * lifecycle owner, and failures not handled locally go to handleError with AppAction.Login.
 */
package com.cyvatix.app.login.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.lanrorix.androidcommons.app.ui.setDebouncedOnClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.cyvatix.app.R
import com.cyvatix.app.common.api.ApiError
import com.cyvatix.app.common.ui.dialog.AlertConfig
import com.cyvatix.app.common.ui.dialog.AlertDialogFragment
import com.cyvatix.app.common.ui.dialog.TextInputDialogFragment
import com.cyvatix.app.common.ui.dialog.showAlert
import com.cyvatix.app.common.utils.error_handling.AppAction
import com.cyvatix.app.common.utils.error_handling.handleError
import com.cyvatix.app.common.utils.keyboard.hideKeyboard
import com.cyvatix.app.common.utils.rx.applyDefaultUIHandlers
import com.cyvatix.app.login.domain.GoogleSignInContract
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.android.x.kodein
import org.kodein.di.direct

class LoginFragment : Fragment(R.layout.fragment_login), KodeinAware {

    override val kodein: Kodein by kodein()

    private val argsDelegate: NavArgsLazy<LoginFragmentArgs> =
        navArgs()
    /**
     * The delegate resolves LoginFragmentArgs on first access and reuses it afterwards. isRelogin
     * is read both when building the view model and when choosing the navigation direction.
     */
    private val args: LoginFragmentArgs
        get() = argsDelegate.value

    // The view model is built by the Kodein factory bound for LoginViewModelArgs
    private val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            // The factory runs only when this fragment's ViewModelStore holds no LoginViewModel
            // yet. So isRelogin is captured once, and a view model kept across configuration
            // changes keeps its original args.
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                val viewModelArgs = LoginViewModelArgs(
                    args.isRelogin
                )
                // Looks up the untagged factory from LoginViewModelArgs to LoginViewModel and
                // applies it. The unchecked cast to T holds because get() only ever requests
                // LoginViewModel.
                return kodein.direct.dkodein.Factory(
                    TT(object : TypeReference<LoginViewModelArgs>() {}),
                    TT(object : TypeReference<LoginViewModel>() {}),
                    null
                ).invoke(viewModelArgs) as T
            }
        }).get(LoginViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers call requireView(), which returns a view only from this point on, so they
        // cannot run earlier in the lifecycle.
        setupViews()
        loadCountry()
    }

    private fun showOtpDialog(error: String? = null) {
        // Each call builds a fresh dialog. A non-null error shows the message for a rejected code,
        // and the default null opens the dialog without one.
        TextInputDialogFragment.getInstance(
            AlertConfig(
                getString(R.string.signin_google_button),
                getString(R.string.enter_otp_code),
                error
            ).withInput(R.string.code) { code -> sendOtpCode(code) }
        ).apply {
            // The tag joins this fragment's and the dialog's simple class names. Using the child
            // fragment manager ties the dialog to this fragment.
            show(
                this@LoginFragment.childFragmentManager,
                "${this@LoginFragment::class.java.simpleName}_${this::class.java.simpleName}"
            )
        }
    }

    private fun sendOtpCode(code: String) {
        viewModel.onOtpCodeEntered(code)
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe(
                {
                    // A non-null errors.code means the code was rejected, and the dialog reopens
                    // with that message, so the user can retry any number of times. Otherwise the
                    // profile is loaded.
                    if (it.errors?.code != null) {
                        showOtpDialog(it.errors.code)
                    } else {
                        loadProfileAndOpenApp()
                    }
                },
                { handleError(it, AppAction.Login) }
            )
    }

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED. The launch itself happens later, from the Google
     * button.
     */
    private val googleSignIn: ActivityResultLauncher<String> = registerForActivityResult(
        GoogleSignInContract()
    ) {
        // The contract's result destructures into a token and an error. A token wins even if an
        // error is also present, and when both are null no branch matches and nothing is shown.
        val (idToken, error) = it
        when {
            idToken != null -> {
                // The response is checked in a fixed order: an OTP requirement beats an error
                // status, and only a response with neither loads the profile.
                viewModel.signInGoogle(idToken)
                    .applyDefaultUIHandlers(viewLifecycleOwner)
                    .subscribe(
                        { response ->
                            hideKeyboard()
                            // otpRequired is compared with true, so a null value counts as "no OTP
                            // needed".
                            if (response.otpRequired == true) {
                                showOtpDialog()
                            } else if (response.status == "error") {
                                // A null result falls back to the literal "Error" as the alert
                                // message.
                                AlertDialogFragment.getInstance(
                                    AlertConfig(
                                        title = getString(R.string.signin_google_button),
                                        message = response.result ?: "Error"
                                    )
                                )
                                    .apply {
                                        show(
                                            this@LoginFragment.childFragmentManager,
                                            "${this@LoginFragment::class.java.simpleName}_${this::class.java.simpleName}"
                                        )
                                    }
                            } else {
                                loadProfileAndOpenApp()
                            }
                        },
                        {
                            handleError(it, AppAction.Login)
                        }
                    )
            }
            error != null -> {
                // The error's message is preferred, and localizedMessage is used only when message
                // is null.
                showAlert(
                    AlertConfig(
                        title = getString(R.string.signin_google_button),
                        message = error.message ?: error.localizedMessage
                    )
                )
            }
        }
    }

    private fun loadCountry() {
        // Fills the title label from login_title_tmpl, formatted with the app title string.
        requireView().findViewById<TextView>(R.id.label).text =
            getString(R.string.login_title_tmpl, getString(R.string.app_title))
    }

    private fun setupViews() {
        requireView().findViewById<MaterialButton>(R.id.googleLoginButton).setDebouncedOnClickListener {
            // The server client ID string is the launch input passed to GoogleSignInContract.
            googleSignIn.launch(
                getString(R.string.server_client_id)
            )
        }
        requireView().findViewById<Button>(R.id.loginButton).setDebouncedOnClickListener {
            login()
        }

        // Both fields get the accent color state list for their hints, so the hint color can
        // follow the field's states instead of staying fixed.
        requireView().findViewById<TextInputLayout>(R.id.loginField).setHintTextColor(
            ContextCompat.getColorStateList(
                requireContext(),
                R.color.accent
            )
        )
        requireView().findViewById<TextInputLayout>(R.id.passwordField).setHintTextColor(
            ContextCompat.getColorStateList(
                requireContext(),
                R.color.accent
            )
        )
    }

    private fun checkLogin(): Boolean {
        // isNullOrBlank is true for a missing EditText, for empty text, or for whitespace-only
        // text such as "   ". A pass clears any error left from an earlier failed attempt.
        return if (requireView().findViewById<TextInputLayout>(R.id.loginField).editText?.text.isNullOrBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.loginField).error =
                getString(R.string.wrong_login)
            false
        } else {
            requireView().findViewById<TextInputLayout>(R.id.loginField).error = null
            true
        }
    }

    private fun checkPassword(): Boolean {
        return if (requireView().findViewById<TextInputLayout>(R.id.passwordField).editText?.text.isNullOrBlank()) {
            requireView().findViewById<TextInputLayout>(R.id.passwordField).error =
                getString(R.string.wrong_password)
            false
        } else {
            requireView().findViewById<TextInputLayout>(R.id.passwordField).error = null
            true
        }
    }

    private fun login() {
        // listOf evaluates every element before all() runs, so both checks execute on every tap
        // and both fields show or clear their errors together. With && an empty login would skip
        // the password check and leave a stale password error.
        if (listOf(
                checkLogin(),
                checkPassword()
            ).all { it }
        ) {
            // The !! cannot fail here, because each check returned true only when editText existed
            // with non-blank text. Trimming "  bob " sends "bob", and the blank check guarantees
            // the trimmed value is non-empty.
            viewModel.signIn(
                requireView().findViewById<TextInputLayout>(R.id.loginField).editText!!.text.toString()
                    .trim(),
                requireView().findViewById<TextInputLayout>(R.id.passwordField).editText!!.text.toString()
                    .trim()
            )
                .applyDefaultUIHandlers(viewLifecycleOwner)
                .subscribe(
                    {
                        hideKeyboard()
                        when {
                            // The OTP prompt is driven by the result text and the failure alert
                            // by the status, as for Google sign-in. Anything else counts as
                            // success and loads the profile.
                            it.result == "otp_request" -> {
                                showOtpDialog()
                            }
                            // A status error with any other result shows the fixed
                            // wrong-credentials text rather than the server's result text, unlike
                            // the Google branch.
                            it.status == "error" -> {
                                showAlert(
                                    AlertConfig(
                                        title = getString(R.string.signin_button),
                                        message = getString(R.string.wrong_login_or_password)
                                    )
                                )
                            }
                            else -> {
                                loadProfileAndOpenApp()
                            }
                        }
                    },
                    {
                        // Unauthorized is shown as the same wrong-credentials alert, and every
                        // other failure goes to the shared handler.
                        if (it is ApiError.Unauthorized) {
                            showAlert(
                                AlertConfig(
                                    title = getString(R.string.signin_button),
                                    message = getString(R.string.wrong_login_or_password)
                                )
                            )
                        } else {
                            handleError(it, AppAction.Login)
                        }
                    }
                )
        }
    }

    private fun loadProfileAndOpenApp() {
        viewModel.loadProfile()
            .applyDefaultUIHandlers(viewLifecycleOwner)
            .subscribe(
                {
                    // isRelogin picks between the relogin and login directions to appointments.
                    // Either navigation starts only after the profile request succeeds.
                    if (args.isRelogin) {
                        findNavController().navigate(LoginFragmentDirections.reloginToAppointments())
                    } else {
                        findNavController().navigate(LoginFragmentDirections.loginToAppointments())
                    }
                },
                {
                    // An Unauthorized from the profile request is also reported as wrong login or
                    // password, with the sign-in title.
                    if (it is ApiError.Unauthorized) {
                        showAlert(
                            AlertConfig(
                                title = getString(R.string.signin_button),
                                message = getString(R.string.wrong_login_or_password)
                            )
                        )
                    } else {
                        handleError(it, AppAction.Login)
                    }
                }
            )
    }
}
