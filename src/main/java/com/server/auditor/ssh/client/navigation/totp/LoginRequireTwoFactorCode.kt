/*
 * Shows the login step that asks for a one-time two-factor code, acting as the Moxy view for a
 * presenter built from this screen's navigation arguments. The presenter drives the screen: once
 * it calls setupViews, typed text and button clicks flow back to it, and it answers by toggling
 * the submit button, error label and progress dialog. Every view callback wraps its UI work in
 * doOnUI and reads a binding that exists only between onCreateView and onDestroyView. The screen
 * is left by navigating to email verification, popping the back stack, or finishing the activity
 * with result 1.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import coroutines.launchFragmentCoroutine as doOnUI
import app.databinding.LoginTwoFactorBinding
import app.lannovio.CustomAlertDialogBuilder
import app.hostmenu.KeyboardHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.model.EmailAuthenticationArgs
import app.hostmenu.KeyboardVisibilityObserver
import app.hostmenu.SnackbarHelper
import ui.TextInputLayoutHelper

class LoginRequireTwoFactorCode : MvpAppCompatFragment(), TwoFactorCodeView {

    companion object

    /**
     * Set in onCreateView and cleared in onDestroyView, so view access goes through
     * requireBinding, which throws outside that window.
     */
    private var binding: LoginTwoFactorBinding? = null
    private val keyboardAwareScroller = KeyboardVisibilityObserver()
    private val args: EmailAuthenticationArgs by navArgs()

    /**
     * The presenter receives the UTF-8 bytes of the hex text itself, not decoded bytes: a value of
     * "0a" becomes the two bytes 0x30 and 0x61.
     */
    private val presenter by moxyPresenter {
        LoginRequireTwoFactorCodePresenter(
            args.emailAuthentication,
            args.encodedPasswordHex.toByteArray(charset = Charsets.UTF_8)
        )
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback is bound to this fragment's lifecycle and forwards back presses to the
        // presenter only while the toolbar back button is enabled, which showProgress turns off.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            // Back navigation is ignored while the back button is disabled (e.g. during processing)
            if(requireBinding().toolbarLayout.backButton.isEnabled) {
                presenter.onBackPressed()
            }
        }

        onBackPressedCallback.isEnabled = true
    }

    /**
     * Created on first use by showProgress or hideProgress; requireContext means that first use
     * must happen while the fragment is attached.
     */
    private val progressDialog: AlertDialog by lazy {
        CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate so it follows the fragment lifecycle; it is given its views later
        // in onViewCreated.
        lifecycle.addObserver(keyboardAwareScroller)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = LoginTwoFactorBinding.inflate(inflater, container, false)

        setupInsets()

        return requireBinding().root
    }

    override fun onDestroyView() {
        // The progress dialog is dismissed before the binding is dropped, so it does not stay on
        // screen after the view is gone.
        hideProgress()
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard using whichever view has focus; activity may already be null
        // here, hence the safe call.
        activity?.let { KeyboardHelper.hide(it, it.currentFocus) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        keyboardAwareScroller.attach(
            requireBinding().contentScrollContainer,
            requireBinding().contentLayout,
            requireBinding().buttonsContainer
        )
    }

    private fun setHintText(string: String) {
        requireBinding().subtitle.text = string
    }

    private fun setupInputViews() {
        requireBinding().totp2faCodeInputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit, including clearing the field, sends the whole current text to the
                // presenter.
                presenter.onCodeChanged(s.toString())
            }
        })

        requireBinding().submit.setOnClickListener { presenter.verifyCode() }
    }

    private fun setupBackButton() {
        requireBinding().toolbarLayout.backButton.setOnClickListener { presenter.onBackPressed() }
    }

    private fun setupInsets() {
        // Top padding becomes the system bar inset and bottom padding the keyboard inset,
        // replacing any padding set earlier; with an 800px keyboard open the bottom padding is
        // 800, and 0 once it closes. Left and right padding are kept.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())

            v.setPadding(
                v.paddingLeft,
                systemBarsInsets.top,
                v.paddingRight,
                imeInsets.bottom
            )

            // Returning the insets unchanged lets child views receive them as well.
            insets
        }
    }

    /**
     * Listeners are installed here rather than in onViewCreated, so input reaches the presenter
     * only after it has called setupViews.
     */
    override fun setupViews() {
        doOnUI {
            setupBackButton()
            setupInputViews()
            setHintText(getString(R.string.please_enter_your_otp_code))
        }
    }

    override fun setVerifyEnabled(enabled: Boolean) {
        doOnUI {
            requireBinding().submit.isEnabled = enabled
        }
    }

    override fun showCodeError(message: String?) {
        doOnUI {
            // A null message hides the error label; any other message, even an empty one, shows it
            // with that text.
            if (message != null) {
                requireBinding().twoFaError.apply {
                    isVisible = true
                }
                requireBinding().twoFaError.text = message
            } else {
                requireBinding().twoFaError.isVisible = false
            }
        }

    }

    override fun resetCodeInput() {
        doOnUI {
            TextInputLayoutHelper.clearError(requireBinding().totp2faCodeInputLayout)
        }
    }

    override fun showEmptyCodeError() {
        doOnUI {
            requireBinding().totp2faCodeInputField.requestFocus()
            // showCodeError launches its own doOnUI block, nested inside this one.
            showCodeError(getString(R.string.required_field))
        }
    }

    override fun showDefaultAuthyError() {
        doOnUI {
            showCodeError(getString(R.string.otp_invalid_error))
        }
    }

    override fun showTwoFactor(
        authenticationModel: EmailAuthentication,
        encodedPassword: String
    ) {
        doOnUI {
            val action =
                LoginRequireTwoFactorCodeDirections.openEmailVerification(
                    authenticationModel,
                    encodedPassword
                )

            findNavController().navigate(action)
        }
    }

    override fun initializeView() {
        doOnUI {
            requireBinding().totp2faCodeInputField.requestFocus()
        }
    }

    override fun unlockInput() {
        doOnUI {
            requireBinding().toolbarLayout.backButton.isEnabled = true
            requireBinding().submit.isEnabled = true
        }
    }

    override fun navigateBack() {
        doOnUI {
            findNavController().popBackStack()
        }
    }

    override fun showProgress() {
        doOnUI {
            // Drop a previously stored login error before a new attempt
            findNavController().currentBackStackEntry?.savedStateHandle?.remove<LoginErrorContainer>(
                "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
            )
            // Disabling both buttons, together with the back callback's check, blocks submitting
            // and leaving until hideProgress or unlockInput enables them again.
            requireBinding().toolbarLayout.backButton.isEnabled = false
            requireBinding().submit.isEnabled = false
            // The isShowing check keeps repeated calls from showing the dialog twice.
            if (!progressDialog.isShowing) progressDialog.show()
        }
    }

    override fun hideProgress() {
        doOnUI {
            requireBinding().toolbarLayout.backButton.isEnabled = true
            requireBinding().submit.isEnabled = true
            if (progressDialog.isShowing) progressDialog.dismiss()
        }
    }

    override fun showLoginError(errorModel: LoginErrorContainer) {
        // The error is published through the saved state handle for whatever observes this key on
        // the current entry, and a generic error is shown here.
        doOnUI {
            findNavController().currentBackStackEntry?.savedStateHandle?.set(
                "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY",
                errorModel
            )
            // The stored error stays in the saved state handle until the next showProgress removes
            // it under the same key.
            showUnexpectedError()
        }
    }

    private fun showUnexpectedError() {
        doOnUI {
            showCodeError(getString(R.string.login_registration_unexpected_error))
        }
    }

    private fun showInternetAvailable() {
        doOnUI {
            showToast(getString(R.string.toast_internet_available))
        }
    }

    private fun showToast(message: String) {
        doOnUI {
            val view = view
            if (view != null) {
                val context: Context = view.context
                // The view can be null when this block runs, in which case no snackbar is shown.
                SnackbarHelper.makeSnackbar(context, view, message, 0).show()
            }
        }
    }

    override fun openNextScreen() {
        doOnUI {
            val activity = requireActivity()
            // The activity finishes with result code 1, which is what the screen that started it
            // receives.
            activity.setResult(1)
            activity.finish()
        }
    }

    private fun requireBinding(): LoginTwoFactorBinding {
        // Thrown without a message when called before onCreateView or after onDestroyView.
        return binding ?: throw IllegalStateException()
    }
}
