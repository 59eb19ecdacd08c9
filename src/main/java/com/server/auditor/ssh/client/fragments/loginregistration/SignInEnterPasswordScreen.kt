/*
 * Runs a password-entry step of sign-in as a Moxy view. The presenter, built from the navigation
 * arguments, calls the view methods here. Each one updates widgets, shows a snackbar or dialog, or
 * navigates to another destination. Click, text and editor listeners are wired only when
 * showSuccess runs, and they pass user input back to the presenter. Errors from later destinations
 * come back through the current back-stack entry's saved state and go to the presenter. The
 * binding exists only between onCreateView and onDestroyView, so the view methods that touch it
 * depend on being called in that window.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.account.AccountExtendedView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.models.account.EmailAuthentication
import com.server.auditor.ssh.client.presenters.account.SignInEnterPasswordPresenter
import app.databinding.SignInEnterPasswordBinding
import app.lannovio.CustomAlertDialogBuilder
import coroutines.launchFragmentCoroutine as launch
import navargs.SignInEnterPasswordArgs
import app.hostmenu.KeyboardHelper
import app.hostmenu.KeyboardVisibilityObserver
import app.hostmenu.PopupWindowUtils
import app.hostmenu.SnackbarHelper
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class SignInEnterPasswordScreen : MvpAppCompatFragment(),
    AccountExtendedView {

    /**
     * Backing field for the view binding, set in onCreateView and nulled in onDestroyView. The
     * getter throws IllegalStateException outside that window, so widget access must happen while
     * the view exists.
     */
    private var _binding: SignInEnterPasswordBinding? = null
    private val binding: SignInEnterPasswordBinding
        get() = _binding ?: throw IllegalStateException()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val navArgs by navArgs<SignInEnterPasswordArgs>()
    private val scrollingLayoutHelper = KeyboardVisibilityObserver()

    /**
     * Created lazily on first access from four navigation arguments: mode, authentication model,
     * login-flow flag and touch-ID flag.
     */
    private val presenter by moxyPresenter {
        SignInEnterPasswordPresenter(
            navArgs.mode,
            navArgs.authenticationModel,
            navArgs.isLoginFlow,
            navArgs.isTouchIdEnabled
        )
    }

    /**
     * Built on first access, which is the first showEmptyState or showFingerprintDialog call. Both
     * check isShowing before show or dismiss, so repeated calls neither stack dialogs nor dismiss
     * twice.
     */
    private val progressDialog by lazy { createProgressDialog() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // While enabled, this callback consumes every back press. resetPasswordInput runs only
        // when the primary error button is enabled. After showEmptyState disables that button,
        // back presses are swallowed and do nothing.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (binding.primaryButton.errorPrimaryButton.isEnabled) {
                presenter.resetPasswordInput()
            }
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before any view exists. The views it manages are supplied later,
        // in onViewCreated.
        lifecycle.addObserver(scrollingLayoutHelper)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SignInEnterPasswordBinding.inflate(inflater, container, false)
        setupInsets()
        applySecureFlagIfEnabled()
        return binding.root
    }

    override fun onDestroyView() {
        // Calls the same routine as showFingerprintDialog, which re-enables the primary and
        // biometric buttons and dismisses the progress dialog if it is showing.
        showFingerprintDialog()
        // FLAG_SECURE is cleared on the activity window unconditionally, whether or not
        // applySecureFlagIfEnabled set it.
        clearSecureFlag()
        _binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Pairs with the registration in onAttach.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the scroll container, content layout and bottom sheet to the observer registered
        // in onCreate.
        scrollingLayoutHelper.attach(
            binding.contentScrollContainer,
            binding.contentLayout,
            binding.bottomSheet
        )
    }

    /**
     * Sets result code 1 and finishes the hosting activity, which ends the whole flow rather than
     * popping this screen.
     */
    override fun showPasswordChangeDialog(): Unit = launch {
        requireActivity().apply {
            setResult(1)
            finish()
        }
    }

    /**
     * Toggles the logout button's visibility, not its enabled state. false sets GONE, which frees
     * its layout space.
     */
    override fun setSaveEnabled(enabled: Boolean): Unit = launch {
        binding.logoutButton.isVisible = enabled
    }

    override fun showRestoreDialog(): Unit = launch {
        findNavController().navigate(SignInEnterPasswordScreenDirections.actionSignInEnterPasswordToConfirmationScreen())
    }

    override fun hideRestoreDialog(): Unit = launch {
        // Clearing the field fires the text watcher once showSuccess has added it, so the
        // presenter's onPasswordChanged receives the empty text.
        binding.passwordEditText.setText("")
    }

    override fun showUnlockWithPassword(
        userId: Int,
        authenticationModel: AuthenticationModel,
        isSsoUser: Boolean,
        tempAuthenticationEnabled: Boolean
    ): Unit = launch {
        findNavController().navigate(
            SignInEnterPasswordScreenDirections.actionSignInEnterPasswordToResetPassword(
                userId, authenticationModel, isSsoUser, tempAuthenticationEnabled
            )
        )
    }

    /**
     * A non-null help item shows the throttled-message container, hides the password input and
     * puts the item's text in userPrompt. Null reverses the two visibilities but leaves
     * userPrompt's previous text in place.
     */
    override fun showTargetDetails(helpItem: HelpItem?): Unit = launch {
        helpItem?.let {
            binding.loginThrottledMessageContainer.isVisible = true
            binding.passwordInputLayout.isVisible = false
            binding.userPrompt.text = helpItem.toText(requireContext())
        } ?: kotlin.run {
            binding.loginThrottledMessageContainer.isVisible = false
            binding.passwordInputLayout.isVisible = true
        }
    }

    override fun showEmailAuthentication(
        emailAuthentication: EmailAuthentication,
        encodedPassword: String
    ): Unit = launch {
        findNavController().navigate(
            SignInEnterPasswordScreenDirections.actionSignInEnterPasswordToRequireTwoFactorCode(
                emailAuthentication,
                encodedPassword
            )
        )
    }

    override fun showAuthenticationModel(
        authenticationModel: AuthenticationModel,
        encodedPassword: String
    ): Unit = launch {
        findNavController().navigate(
            SignInEnterPasswordScreenDirections.actionSignInEnterPasswordToVerificationByEmail(
                authenticationModel, encodedPassword
            )
        )
    }

    /**
     * When the help item gives text, that text is shown in the passwordError view; otherwise the
     * view is hidden.
     */
    override fun hideTargetDetails(helpItem: HelpItem?): Unit = launch {
        helpItem?.toText(requireContext())?.let {
            binding.passwordError.apply {
                isVisible = true
                text = it
            }
        } ?: apply { binding.passwordError.isVisible = false }
    }

    override fun setLoading(loading: Boolean): Unit = launch {
        // The primary button is visible while loading is true. Otherwise INVISIBLE hides it but
        // keeps its layout space.
        binding.primaryButton.root.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    override fun hideLoading(): Unit = launch {
        // Shows the password-reset-instructions string as an ordinary, non-error snackbar.
        showSnackbar(getString(R.string.toast_password_reset_instructions))
    }

    /**
     * Until this runs, the buttons and password field have no listeners. It also starts observing
     * results from the two-factor and verification destinations.
     */
    override fun showSuccess(): Unit = launch {
        setupSignInButton()
        setupPasswordField()
        observeErrors()
    }

    override fun showBackNavigation(): Unit = launch {
        findNavController().popBackStack()
    }

    /**
     * Pairs with showFingerprintDialog: this disables both buttons and shows the progress dialog,
     * and that one reverses both.
     */
    override fun showEmptyState(): Unit = launch {
        binding.primaryButton.errorPrimaryButton.isEnabled = false
        binding.biometricButton.isEnabled = false
        if (!progressDialog.isShowing) progressDialog.show()
    }

    override fun showFingerprintDialog(): Unit = launch {
        binding.primaryButton.errorPrimaryButton.isEnabled = true
        binding.biometricButton.isEnabled = true
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    override fun hideFingerprintDialog(): Unit = launch {
        // Shows the toast_internet_available string through the error-snackbar path.
        showPasswordError(getString(R.string.toast_internet_available))
    }

    override fun showEmailSent(): Unit = launch {
        showPasswordError(getString(R.string.login_registration_unexpected_error))
    }

    override fun hideEmailSent(): Unit = launch {
        KeyboardHelper.showKeyboard(binding.passwordEditText)
    }

    override fun setPasswordVisible(visible: Boolean): Unit = launch {
        // This also gates the keyboard submit path, because the editor listener submits only while
        // this button is enabled.
        binding.biometricButton.isEnabled = visible
    }

    override fun showPasswordError(errorMessage: String): Unit = launch {
        // Uses the nullable view rather than binding, so a call made after the view is gone does
        // nothing instead of throwing.
        view?.let { SnackbarHelper.makeErrorSnackbar(it.context, it, errorMessage, 0).show() }
    }

    override fun clearPassword(): Unit = launch {
        KeyboardHelper.hideKeyboard(binding.passwordEditText)
    }

    override fun showEmailError(username: String): Unit = launch {
        // Sets the username text, then applies a blue-to-green gradient using colours resolved
        // from the current context.
        binding.usernameInfo.text = username
        val context = requireContext()
        binding.usernameInfo.let {
            PopupWindowUtils.applyGradient(
                it,
                ContextCompat.getColor(context, R.color.palette_blue),
                ContextCompat.getColor(context, R.color.palette_green)
            )
        }
    }


    private fun setupSignInButton() {
        // Reaches the same presenter method as the back-press callback.
        binding.primaryButton.errorPrimaryButton.setOnClickListener {
            presenter.resetPasswordInput()
        }
    }

    private fun setupPasswordField() {
        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Every change, including a programmatic setText, forwards the whole current text
                // to the presenter.
                presenter.onPasswordChanged(s)
            }
        })
        binding.biometricButton.setOnClickListener {
            presenter.requestBiometricConfirmation()
        }
        binding.supportButton.setOnClickListener {
            presenter.showAuthStatus()
        }

        binding.logoutButton.setOnClickListener {
            presenter.checkKeyAndProceed()
        }

        binding.passwordEditText.setOnEditorActionListener { _, actionId, event ->
            // Only key-down events and the done or unspecified IME action submit the form
            if (event != null && event.action != KeyEvent.ACTION_DOWN)
                return@setOnEditorActionListener false
            // The DONE check is an equality test, so other actions such as Next, Go or Send do
            // not submit.
            val isDoneAction = actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED
            // Example: pressing Done on the soft keyboard gives IME_ACTION_DONE with a null event,
            // so it submits if the biometric button is enabled. When that button is disabled,
            // returning false leaves the default IME handling in place.
            if (!isDoneAction || !binding.biometricButton.isEnabled)
                return@setOnEditorActionListener false
            // performClick runs the biometric button's listener, so both the keyboard submit and a
            // tap reach requestBiometricConfirmation.
            binding.biometricButton.performClick()
            true
        }
    }

    private fun observeErrors() {
        observeTwoFactorError()
        observeVerificationError()
    }

    private fun observeTwoFactorError(){
        // Reads errors left in this screen's back-stack entry by the two-factor destination. The
        // observer is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle
                .getLiveData<LoginErrorContainer>(
                    "LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY"
                )
                .observe(viewLifecycleOwner){errorContainer ->
                    presenter.retryLoginError(errorContainer)
                    // Removing the key after handling keeps the same error from being delivered
                    // again to a later observer of that key.
                    savedStateHandle.remove<LoginErrorContainer>("LOGIN_REQUIRE_TWO_FACTOR_CODE_ERROR_KEY")
                }
        }
    }

     private fun observeVerificationError(){
        // Same pattern for the verification-by-email destination, except the error goes to
        // handleLoginError instead of retryLoginError.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle
                .getLiveData<LoginErrorContainer>(
                    "VERIFICATION_BY_EMAIL_ERROR_KEY"
                )
                .observe(viewLifecycleOwner){errorContainer ->
                    presenter.handleLoginError(errorContainer)
                    savedStateHandle.remove<LoginErrorContainer>("VERIFICATION_BY_EMAIL_ERROR_KEY")
                }
        }
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Example: a 24 px status bar and a 48 px navigation bar give top padding 24 and
            // bottom padding 48, while the left and right padding are kept.
            view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    private fun applySecureFlagIfEnabled() {
        // Checked each time the view is created, so a change to the setting takes effect the next
        // time this screen's view is built.
        if (AppStorage.getInstance().isSecureScreenEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun createProgressDialog(): AlertDialog {
        return CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    private fun showSnackbar(text: String) {
        // Same null-view guard as showPasswordError, but it builds a regular snackbar rather than
        // an error one.
        view?.let { SnackbarHelper.makeSnackbar(it.context, it, text, 0).show() }
    }
}
