/*
 * Runs the screen that asks for a one-time two-factor code during a master-password login, and
 * hands every user action to LoginRequireTwoFactorCodePresenter, which drives the screen back
 * through the TwoFactorCodeView methods. Typed text goes to onCodeChanged, submit calls
 * verifyCode, and both the toolbar back button and the system back press call onBackPressed.
 * Nearly every view method runs its UI work through FragmentCoroutineLauncher. The binding exists
 * only between onCreateView and onDestroyView, and requireBinding throws outside that window. A
 * verified code sets activity result 1 and finishes the activity, while showTwoFactor moves on to
 * the email authentication screen instead.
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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import coroutines.FragmentCoroutineLauncher
import app.databinding.LoginTwoFactorBinding
import app.lannovio.CustomAlertDialogBuilder
import app.hostmenu.KeyboardHelper
import app.model.EmailAuthenticationArgs
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import app.hostmenu.KeyboardVisibilityObserver
import app.hostmenu.SnackbarHelper
import ui.TextInputLayoutHelper

class MasterPasswordRequireTwoFactorCode :
    MvpAppCompatFragment(),
    TwoFactorCodeView {

    /**
     * Nullable so it can be cleared in onDestroyView, which keeps the fragment from holding a
     * destroyed view hierarchy; read it through requireBinding.
     */
    private var binding: LoginTwoFactorBinding? = null
    /**
     * Assigned in onAttach, so touching it earlier throws. It is registered with this fragment as
     * lifecycle owner, so it only takes back presses while the fragment is active.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * Added as a lifecycle observer in onCreate and given its views in onViewCreated.
     */
    private val keyboardAwareScroller: KeyboardVisibilityObserver = KeyboardVisibilityObserver()
    /**
     * Read lazily from the fragment arguments; the first read happens in createPresenter.
     */
    private val authViewModel: EmailAuthenticationArgs by navArgs()

    /**
     * The tag is the presenter class name plus ".presenter", and the lambda supplies the instance
     * through createPresenter.
     */
    private val presenter: LoginRequireTwoFactorCodePresenter by MoxyKtxDelegate(
        mvpDelegate,
        LoginRequireTwoFactorCodePresenter::class.java.name + ".presenter"
    ) { createPresenter() }

    /**
     * Built on first use and then reused, so the first showProgress must run while a context is
     * available.
     */
    private val progressDialog: AlertDialog by lazy {
        createProgressDialog()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A system back press does not pop the stack by itself; the presenter decides, for example
        // by calling navigateBack.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) { handleBackPressed(this) }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(keyboardAwareScroller)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The result of super is ignored because the layout comes from the binding.
        super.onCreateView(inflater, container, savedInstanceState)

        binding = LoginTwoFactorBinding.inflate(inflater, container, false)
        // Must follow the inflate, because setupInsets reads the binding.
        setupInsets()

        return requireBinding().root
    }

    override fun onDestroyView() {
        // Requests that the progress dialog be closed before the binding is cleared.
        hideProgress()
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The activity may already be gone, so the keyboard is hidden only when it exists, using
        // its focused view.
        activity?.let {
            KeyboardHelper.hide(it, it.currentFocus)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        keyboardAwareScroller.attach(
            requireBinding().contentScrollContainer,
            requireBinding().contentLayout,
            requireBinding().buttonsContainer
        )
    }

    override fun openNextScreen() {
        FragmentCoroutineLauncher.launch(this) {
            // Result code 1 goes to the calling activity, and the whole activity then closes
            // instead of navigating within the graph.
            requireActivity().setResult(1)
            requireActivity().finish()
        }
    }

    override fun initializeView() {
        FragmentCoroutineLauncher.launch(this) {
            requireBinding().totp2faCodeInputField.requestFocus()
        }
    }

    override fun unlockInput() {
        FragmentCoroutineLauncher.launch(this) {
            // Undoes the disabling done by showProgress.
            requireBinding().toolbarLayout.backButton.isEnabled = true
            requireBinding().submit.isEnabled = true
        }
    }

    override fun navigateBack() {
        FragmentCoroutineLauncher.launch(this) {
            findNavController().popBackStack()
        }
    }

    override fun showDefaultAuthyError() {
        FragmentCoroutineLauncher.launch(this) {
            showCodeError(getString(R.string.otp_invalid_error))
        }
    }

    override fun showEmptyCodeError() {
        FragmentCoroutineLauncher.launch(this) {
            // Moves focus to the empty field before the required-field message is shown under it.
            requireBinding().totp2faCodeInputField.requestFocus()
            showCodeError(getString(R.string.required_field))
        }
    }

    override fun showProgress() {
        FragmentCoroutineLauncher.launch(this) {
            // The stored login error is read here but its value is not used.
            val errorContainer: LoginErrorContainer? = findNavController().currentBackStackEntry
                ?.savedStateHandle
                ?.get<LoginErrorContainer>("LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY")
            // Back and submit are disabled while the dialog shows, so no second submit can start
            // mid-request.
            requireBinding().toolbarLayout.backButton.isEnabled = false
            requireBinding().submit.isEnabled = false
            // The isShowing check keeps repeated calls from showing the dialog twice.
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
    }

    override fun hideProgress() {
        FragmentCoroutineLauncher.launch(this) {
            requireBinding().toolbarLayout.backButton.isEnabled = true
            requireBinding().submit.isEnabled = true
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }


    private fun showInternetAvailable() {
        FragmentCoroutineLauncher.launch(this) {
            showSnackbar(getString(R.string.toast_internet_available))
        }
    }

    private fun showUnexpectedError() {
        FragmentCoroutineLauncher.launch(this) {
            showCodeError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showCodeError(errorMessage: String?) {
        FragmentCoroutineLauncher.launch(this) {
            // A non-null message shows the error text and null hides it; for example,
            // showEmptyCodeError passes the required_field string.
            if (errorMessage != null) {
                requireBinding().twoFaError.isVisible = true
                requireBinding().twoFaError.text = errorMessage
            } else {
                requireBinding().twoFaError.isGone = true
            }
        }
    }

    override fun resetCodeInput() {
        FragmentCoroutineLauncher.launch(this) {
            // Clears only the error on the input layout; the separate twoFaError text is handled
            // by showCodeError.
            TextInputLayoutHelper.clearError(requireBinding().totp2faCodeInputLayout)
        }
    }

    override fun setVerifyEnabled(enabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            requireBinding().submit.isEnabled = enabled
        }
    }

    private fun showSnackbar(message: String) {
        FragmentCoroutineLauncher.launch(this) {
            // The view is null after onDestroyView, and then no snackbar is shown.
            view?.let {
                SnackbarHelper.makeSnackbar(it.context, it, message, 0).show()
            }
        }
    }

    override fun showLoginError(errorModel: LoginErrorContainer) {
        FragmentCoroutineLauncher.launch(this) {
            // The error model is saved in the current back stack entry's saved state under this
            // key, and the user then sees only the generic unexpected-error text.
            findNavController().currentBackStackEntry?.savedStateHandle?.set(
                "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY",
                errorModel
            )
            showUnexpectedError()
        }
    }

    override fun setupViews() {
        FragmentCoroutineLauncher.launch(this) {
            // setupSubmitButton wires the toolbar back button, while initTextInput wires the
            // submit click.
            setupSubmitButton()
            initTextInput()
            setStatusText(getString(R.string.please_enter_your_otp_code))
        }
    }

    override fun showTwoFactor(
        authenticationModel: EmailAuthentication,
        encodedPassword: String
    ) {
        FragmentCoroutineLauncher.launch(this) {
            // Passes the authentication model and encoded password on to the email authentication
            // screen.
            findNavController().navigate(
                MasterPasswordRequireTwoFactorCodeDirections.actionMasterPasswordRequireTwoFactorCodeToAuthenticationByEmailScreen(
                    authenticationModel,
                    encodedPassword
                )
            )
        }
    }

    private fun initTextInput() {
        requireBinding().totp2faCodeInputField.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    startIndex: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    startIndex: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Sends the full current text on every edit, including an empty string after the
                // field is cleared.
                override fun afterTextChanged(editable: Editable?) {
                    presenter.onCodeChanged(editable.toString())
                }
            }
        )
        requireBinding().submit.setOnClickListener { onNextClick(it) }
    }

    private fun setStatusText(status: String) {
        requireBinding().subtitle.text = status
    }

    private fun setupSubmitButton() {
        requireBinding().toolbarLayout.backButton.setOnClickListener {
            onCancelClick(it)
        }
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding().root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
            // Returns the insets unconsumed, so child views still receive them.
            insets
        }
    }

    private fun onCancelClick(view: View) {
        presenter.onBackPressed()
    }

    private fun onNextClick(view: View) {
        presenter.verifyCode()
    }

    private fun handleBackPressed(onBackPressedCallback: OnBackPressedCallback) {
        presenter.onBackPressed()
    }

    private fun createPresenter(): LoginRequireTwoFactorCodePresenter {
        // toByteArray encodes the characters of the hex string as UTF-8 and does not decode the
        // hex, so "0a" becomes the two bytes 0x30 and 0x61.
        return LoginRequireTwoFactorCodePresenter(
            authViewModel.emailAuthentication,
            authViewModel.encodedPasswordHex.toByteArray()
        )
    }

    /**
     * Throws IllegalStateException with no message before onCreateView or after onDestroyView.
     */
    private fun requireBinding() =
        binding ?: throw IllegalStateException()

    /**
     * A message-only dialog with no buttons, so it closes only through hideProgress.
     */
    private fun createProgressDialog(): AlertDialog =
        CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()

    companion object
}
