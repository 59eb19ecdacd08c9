/*
 * Shows a master-password entry screen and acts as the view for a Moxy presenter: the presenter
 * owns the login logic and calls the overridden view methods, and each of them changes widgets,
 * shows dialogs or snackbars, or navigates. User input goes the other way: typing, continue,
 * forgot-password and back presses are forwarded to the presenter. The view binding exists only
 * between onCreateView and onDestroyView. Errors from the two-factor and email-verification
 * screens come back through this entry's SavedStateHandle and are passed to the presenter.
 */
package com.server.auditor.ssh.client.navigation.account

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.EmailAuthView
import com.server.auditor.ssh.client.fragments.loginregistration.LoginErrorContainer
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.MasterPasswordEnterPasswordPresenter
import coroutines.FragmentCoroutineLauncher
import app.lannovio.CustomAlertDialogBuilder
import databinding.MasterPasswordEnterPasswordBinding
import app.dialogs.DialogBuilder
import insets.InsetsPadding
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import moxy.ktx.moxyPresenter
import navargs.MasterPasswordEnterPasswordArgs
import app.hostmenu.KeyboardHelper
import app.hostmenu.KeyboardVisibilityObserver
import app.hostmenu.PopupWindowUtils
import app.hostmenu.SnackbarHelper
import viewutils.formatSeconds

class MasterPasswordEnterPasswordScreen : MvpAppCompatFragment(), EmailAuthView {

    /**
     * Non-null only while the view exists; cleared in onDestroyView so the fragment does not hold
     * destroyed views.
     */
    private var _binding: MasterPasswordEnterPasswordBinding? = null

    /**
     * Assigned in onAttach and removed in onDetach, so it is valid only while the fragment is
     * attached.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val args: MasterPasswordEnterPasswordArgs by navArgs()

    /**
     * The factory reads the navigation argument only when Moxy first creates the presenter, so the
     * presenter receives the AuthenticationModel passed to this screen.
     */
    private val presenterDelegate: MoxyKtxDelegate<MasterPasswordEnterPasswordPresenter> =
        moxyPresenter {
            MasterPasswordEnterPasswordPresenter(
                authenticationModel = args.authenticationModel
            )
        }

    private val presenter: MasterPasswordEnterPasswordPresenter by presenterDelegate

    private val keyboardVisibilityObserver = KeyboardVisibilityObserver()

    /**
     * Built on first use in showEmailForm, because it needs a Context that only exists once the
     * fragment is attached.
     */
    private val processingDialog: AlertDialog by lazy {
        val dialog = CustomAlertDialogBuilder(requireContext()).apply {
            setMessage(R.string.processing_continuation_title)
        }
        return@lazy dialog.create()
    }

    /**
     * Throws when accessed before onCreateView or after onDestroyView, instead of returning a
     * stale binding.
     */
    private val binding: MasterPasswordEnterPasswordBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Wires the toolbar back button to the same presenter reset that a system back press uses in
     * onAttach.
     */
    private fun initLoginButton() {
        binding.toolbarLayout.backButton.setOnClickListener {
            presenter.resetAfterFailure()
        }
    }

    /**
     * Called only from showEmailTitle, so input reaches the presenter only after the presenter has
     * supplied the account email.
     */
    private fun setupListeners() {
        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // not necessary
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // not necessary
            }

            // Every change, including the programmatic clear in showEmailTimer, is reported to the
            // presenter, which can then update the continue button through setEmailEnabled.
            override fun afterTextChanged(s: Editable?) {
                presenter.onPasswordTextChanged(s)
            }
        })
        binding.continueButton.setOnClickListener {
            presenter.requestBiometricConfirm()
        }
        binding.forgotPasswordButton.setOnClickListener {
            presenter.showEmailAddress()
        }
    }

    /**
     * Registers InsetsPadding on the root view with masks for system bars and the IME, so the
     * keyboard is included in the insets it handles.
     */
    private fun applyWindowInsets() {
        val insetsPadding = InsetsPadding(
            typeMask = WindowInsetsCompat.Type.systemBars(),
            imeTypeMask = WindowInsetsCompat.Type.ime()
        )
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsPadding)
    }

    // Prevents screenshots of the password screen when screen security is on
    private fun setSecureFlag() {
        if (AppStorage.getInstance().isScreenSecurityEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Clears the flag whether or not setSecureFlag set it.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun showEmailError(message: String) {
        FragmentCoroutineLauncher.launch(this) {
            val listener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
            val builder = DialogBuilder(requireActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false)
            builder.show()
        }
    }

    /**
     * A null or empty string hides the label and clears its text; any other value is shown as is.
     * showEmailCode also routes its throttle message through here.
     */
    override fun showEmail(email: String?) {
        FragmentCoroutineLauncher.launch(this) {
            if (!TextUtils.isEmpty(email)) {
                binding.emailError.text = email
                binding.emailError.visibility = View.VISIBLE
            } else {
                binding.emailError.visibility = View.GONE
                binding.emailError.text = ""
            }
        }
    }

    override fun showEmailAuthResult(
        emailAuthentication: EmailAuthentication,
        encodedPassword: String
    ) {
        FragmentCoroutineLauncher.launch(this) {
            val direction =
                MasterPasswordEnterPasswordScreenDirections.toRequireTwoFactorCode(
                    emailAuthentication,
                    encodedPassword
                )
            findNavController().navigate(direction)
        }
    }

    /**
     * Ends the hosting activity with result code 1001, which the caller of that activity receives.
     */
    override fun showEmailSent() {
        FragmentCoroutineLauncher.launch(this) {
            requireActivity().run {
                setResult(1001)
                finish()
            }
        }
    }

    override fun showEmailLoading() {
        FragmentCoroutineLauncher.launch(this) {
            showEmailHint(getString(R.string.toast_password_reset_instructions))
        }
    }

    override fun hideEmailLoading() {
        FragmentCoroutineLauncher.launch(this) {
            findNavController().popBackStack()
        }
    }

    /**
     * With ts = 90, the seconds are passed to formatSeconds and inserted into the timed throttle
     * message. With null, a generic "try later" message is used. Either way the text appears in
     * the emailError label.
     */
    override fun showEmailCode(ts: Int?) {
        FragmentCoroutineLauncher.launch(this) {
            showEmail(ts?.let {
                getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    formatSeconds(it)
                )
            } ?: run {
                getString(R.string.new_crypto_migration_security_token_throttled_later)
            })
        }
    }

    /**
     * Disables both buttons, which also blocks system back through the callback in onAttach, while
     * the processing dialog is up. The isShowing check stops a second show call.
     */
    override fun showEmailForm() {
        FragmentCoroutineLauncher.launch(this) {
            binding.toolbarLayout.backButton.isEnabled = false
            binding.continueButton.isEnabled = false

            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    /**
     * Skipped when the fragment has no view, since the snackbar needs a view to attach to.
     */
    override fun showEmailHint(infoMessage: String) {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.makeInfoSnackbar(
                    requireContext(),
                    it,
                    infoMessage,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Reverses showEmailForm. It is also called from onDestroyView so the dialog does not outlive
     * the screen.
     */
    override fun hideEmailForm() {
        FragmentCoroutineLauncher.launch(this) {
            binding.toolbarLayout.backButton.isEnabled = true
            binding.continueButton.isEnabled = true

            if (processingDialog.isShowing) {
                processingDialog.dismiss()
            }
        }
    }

    override fun showEmailDone() {
        FragmentCoroutineLauncher.launch(this) {
            showEmailLabel(getString(R.string.toast_internet_available))
        }
    }

    override fun hideEmailDone() {
        FragmentCoroutineLauncher.launch(this) {
            showEmailLabel(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showEmailRetry() {
        FragmentCoroutineLauncher.launch(this) {
            KeyboardHelper.showKeyboard(binding.passwordEditText)
        }
    }

    override fun setEmailEnabled(enabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.continueButton.isEnabled = enabled
        }
    }

    /**
     * The error counterpart of showEmailHint; it also does nothing when there is no view.
     */
    override fun showEmailLabel(errorMessage: String) {
        FragmentCoroutineLauncher.launch(this) {
            view?.let {
                SnackbarHelper.makeErrorSnackbar(
                    requireContext(),
                    it,
                    errorMessage,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun showEmailPassword() {
        FragmentCoroutineLauncher.launch(this) {
            KeyboardHelper.hideKeyboard(binding.passwordEditText)
        }
    }

    /**
     * The presenter calling this is what attaches the click and text listeners, and it fills the
     * username label with the email.
     */
    override fun showEmailTitle(email: String) {
        FragmentCoroutineLauncher.launch(this) {
            initLoginButton()
            setupListeners()
            binding.usernameInfo.text = email
            val ctx = requireContext()
            PopupWindowUtils.setTextColors(
                view = binding.usernameInfo,
                buttonsEnabledTextColor = ContextCompat.getColor(
                    ctx,
                    R.color.palette_blue
                ),
                buttonDisabledTextColor = ContextCompat.getColor(
                    ctx,
                    R.color.palette_green
                )
            )
        }
    }

    /**
     * Finishes the activity with result code 1, unlike showEmailSent, which uses 1001.
     */
    override fun closeEmailScreen() {
        FragmentCoroutineLauncher.launch(this) {
            requireActivity().run {
                setResult(1)
                finish()
            }
        }
    }

    /**
     * Clearing the text fires the TextWatcher, so the presenter is told the password is now empty.
     */
    override fun showEmailTimer() {
        FragmentCoroutineLauncher.launch(this) {
            binding.passwordEditText.setText("")
        }
    }

    /**
     * Opens the master-password screen with an EmailAuthentication that carries only the email.
     */
    override fun showEmailToken(email: String) {
        FragmentCoroutineLauncher.launch(this) {
            val direction = MasterPasswordEnterPasswordScreenDirections.toMasterPasswordScreen(
                EmailAuthentication(email = email)
            )
            findNavController().navigate(direction)
        }
    }

    override fun setEmailVisible(enabled: Boolean) {
        FragmentCoroutineLauncher.launch(this) {
            binding.toolbarLayout.backButton.isEnabled = enabled
        }
    }

    /**
     * A non-null HelpItem swaps the password field for the throttled-login message; null restores
     * the password field and hides the message.
     */
    override fun setEmailResultListener(helpItem: HelpItem?) {
        FragmentCoroutineLauncher.launch(this) {
            if (helpItem == null) {
                binding.loginThrottledMessageContainer.visibility = View.GONE
                binding.passwordInputLayout.visibility = View.VISIBLE
            } else {
                binding.loginThrottledMessageContainer.visibility = View.VISIBLE
                binding.passwordInputLayout.visibility = View.GONE
                binding.loginThrottledMessage.text = helpItem.toText(requireContext())
            }
        }
    }

    /**
     * The email-verification screen reports failures back under VERIFICATION_BY_EMAIL_ERROR_KEY,
     * which is observed in onViewCreated.
     */
    override fun showAuthResult(
        authenticationModel: AuthenticationModel,
        encodedPassword: String
    ) {
        FragmentCoroutineLauncher.launch(this) {
            val direction =
                MasterPasswordEnterPasswordScreenDirections.toEmailVerificationByEmailScreen(
                    authenticationModel,
                    encodedPassword
                )
            findNavController().navigate(direction)
        }
    }

    /**
     * Registered with this fragment as lifecycle owner and left enabled. A system back press
     * therefore never falls through to the default pop, and it does nothing while the toolbar back
     * button is disabled.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back press behaves like the back button while it is enabled
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (binding.toolbarLayout.backButton.isEnabled) {
                presenter.resetAfterFailure()
            }
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added once per fragment instance in onCreate, not per view, so view recreation does not
        // register it twice.
        lifecycle.addObserver(keyboardVisibilityObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = MasterPasswordEnterPasswordBinding.inflate(inflater, container, false)
        applyWindowInsets()
        // Set here and cleared in onDestroyView, so the secure window flag lasts only as long as
        // this screen's view.
        setSecureFlag()
        return binding.root
    }

    override fun onDestroyView() {
        clearSecureFlag()
        // Runs before the binding is nulled, because hideEmailForm touches the buttons.
        hideEmailForm()
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The two-factor screen stores its error under this key on this back-stack entry. After
        // handling, the value is removed so the retained LiveData does not deliver it again when a
        // new view observes it.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle
                .getLiveData<LoginErrorContainer>(
                    "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
                )
                .observe(viewLifecycleOwner, {
                    presenter.retryLoginError(it)
                    entry.savedStateHandle.remove<LoginErrorContainer>(
                        "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
                    )
                })
        }

        // Same pattern for errors from the email-verification screen, except these go to
        // handleLoginError instead of retryLoginError.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<LoginErrorContainer>(
                "VERIFICATION_BY_EMAIL_ERROR_KEY"
            ).observe(viewLifecycleOwner, {
                presenter.handleLoginError(it)
                savedStateHandle.remove<LoginErrorContainer>(
                    "VERIFICATION_BY_EMAIL_ERROR_KEY"
                )
            })
        }
        // Given the scroll, content and bottom containers of the new view; its lifecycle
        // registration was done once in onCreate.
        keyboardVisibilityObserver.attach(
            binding.contentScrollContainer,
            binding.contentContainer,
            binding.bottomContainer
        )
    }
}
