/*
 * Runs the email-entry step of an enterprise sign-in flow as a Moxy view whose presenter, seeded
 * with the email navigation argument, decides what the screen shows. User actions reach the
 * presenter: text edits, the next button, the keyboard action, the logout button and back presses.
 * The presenter answers through the AuthView callbacks, which show snackbars or inline help,
 * toggle a progress dialog, run a reCAPTCHA check, open an SSO web view activity, navigate onward
 * or finish the activity. Each callback wraps its work in launchOnMain, and the click and text
 * listeners are wired only once the presenter calls showSocialLogin.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.FragmentMasterPasswordEnterEmailBinding
import app.hostmenu.KeyboardHelper
import app.hostmenu.KeyboardVisibilityObserver
import app.hostmenu.SnackbarHelper
import viewutils.cornerRadius
import viewutils.formatSeconds
import app.lannovio.CustomAlertDialogBuilder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.AuthView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.models.account.AuthenticationModel
import com.server.auditor.ssh.client.navigation.auth.EnterpriseSsoWebViewActivity
import com.server.auditor.ssh.client.presenters.MasterPasswordEnterEmailPresenter
import coroutines.launchFragmentCoroutine as launchOnMain
import insets.InsetsPadding
import app.logging.ErrorLogger
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import recaptcha.RecaptchaClientFactory

class MasterPasswordEnterEmailScreen : MvpAppCompatFragment(), AuthView {

    private var _binding: FragmentMasterPasswordEnterEmailBinding? = null
    /**
     * Throws when touched outside the window between onCreateView and onDestroyView, so any code
     * that uses the binding must run while the view exists.
     */
    private val binding get() = _binding ?: throw IllegalStateException()
    private val args: MasterPasswordEnterEmailScreenArgs by navArgs()

    private val lifecycleObserver = KeyboardVisibilityObserver()
    /**
     * The presenter is created lazily by Moxy with the email passed through navigation, so it
     * starts with that value already filled in.
     */
    private val presenter by moxyPresenter {
        MasterPasswordEnterEmailPresenter(args.email)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Built on first use with requireContext, so the first show or dismiss must happen while the
     * fragment is attached.
     */
    private val progressDialog by lazy {
        CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }

    /**
     * Registered during construction, as the result API requires; the SSO web view activity
     * started in showToast reports back here.
     */
    private val authLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            // A success result with no intent or no token extra still reaches the presenter, as an
            // empty string.
            val oneToken = it.data?.getStringExtra("one_token").orEmpty()
            presenter.onSsoTokenReceived(oneToken)
        } else {
            // The code is null when the result carries no intent and -1 when the intent lacks the
            // extra.
            val errorCode = it.data?.getIntExtra("web_client_error_result_code", -1)
            presenter.onSsoError(errorCode)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as owner ties the callback to its lifecycle; back presses
        // go to the presenter instead of the default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added in onCreate so it follows the fragment lifecycle; it only receives its views later
        // in onViewCreated.
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentMasterPasswordEnterEmailBinding.inflate(inflater, container, false)
        setupInsets()
        // The secure window flag is applied per view creation and cleared again in onDestroyView.
        setSecureFlag()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleObserver.attach(
            binding.contentScrollContainer,
            binding.contentLayout,
            binding.victims
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears FLAG_SECURE unconditionally, dismisses any open progress dialog through
        // showFacebookLogin, and only then drops the binding.
        clearSecureFlag()
        showFacebookLogin()
        _binding = null
    }

    override fun onDetach() {
        // Removed before super.onDetach so back presses stop reaching this presenter once the
        // fragment leaves its activity.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun setLoginEnabled(enabled: Boolean) {
        launchOnMain {
            binding.nextButton.isEnabled = enabled
        }
    }

    override fun clearFields() {
        launchOnMain {
            KeyboardHelper.showKeyboard(binding.emailEditText)
        }
    }

    override fun showEmailError(errorMessage: String) {
        launchOnMain {
            // When the view is already gone the message is silently skipped.
            view?.let {
                SnackbarHelper.makeSnackbar(
                    requireContext(),
                    it,
                    errorMessage,
                    0
                )
                    .show()
            }
        }
    }

    override fun showPinCode() {
        launchOnMain {
            // Shows the generic unexpected-error snackbar.
            showEmailError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun hidePinCode() {
        launchOnMain {
            KeyboardHelper.hideKeyboard(binding.emailEditText)
        }
    }

    override fun showLoginForm() {
        launchOnMain {
            requireActivity().apply {
                // Ends the host activity with result code 1001 for its caller to inspect.
                setResult(1001)
                finish()
            }
        }
    }

    override fun showToast(url: String) {
        launchOnMain {
            // Opens the SSO web view with the given url under the auth_url extra; its outcome
            // comes back through authLauncher.
            val intent = Intent(requireActivity(), EnterpriseSsoWebViewActivity::class.java)
            intent.putExtra("auth_url", url)
            authLauncher.launch(intent)
        }
    }

    override fun showForgotPassword() {
        launchOnMain {
            findNavController().navigate(
                MasterPasswordEnterEmailScreenDirections.actionToAccountLogoutFlow()
            )
        }
    }

    override fun hideLoginForm() {
        launchOnMain {
            // Runs a reCAPTCHA execution with the app key; success with a non-blank token hands it
            // to the presenter, while a blank or null token and a task failure both log an error
            // and call onRecaptchaFailed.
            RecaptchaClientFactory.getClient(requireActivity())
                .execute(getString(R.string.recaptcha_key))
                .addOnSuccessListener { response ->
                    val token = response.token

                    if (!token.isNullOrBlank()) {
                        presenter.onRecaptchaTokenReceived(token)
                    } else {
                        val errorMessage = getString(R.string.recaptcha_empty_token_error)
                        ErrorLogger.report(errorMessage)
                        presenter.onRecaptchaFailed()
                    }
                }
                .addOnFailureListener { e ->
                    val errorMessage = e.message ?: getString(R.string.recaptcha_error)
                    ErrorLogger.report(errorMessage)
                    presenter.onRecaptchaFailed()
                }
        }
    }

    override fun showRegistration() {
        launchOnMain {
            showEmailError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun hideRegistration() {
        launchOnMain {
            // Shows the enterprise-user-not-found message.
            showEmailError(getString(R.string.enterprise_user_not_exist))
        }
    }

    override fun showAuthentication(authenticationModel: AuthenticationModel) {
        launchOnMain {
            findNavController().navigate(
                MasterPasswordEnterEmailScreenDirections.actionToEnterPasswordScreen(
                    authenticationModel
                )
            )
        }
    }

    override fun showPasswordError(email: String) {
        launchOnMain {
            // setText fires the TextWatcher installed in setupViews, so the presenter also
            // receives this email through onEmailChanged once listeners are wired.
            binding.emailEditText.setText(email)
        }
    }

    override fun showLoadingState() {
        launchOnMain {
            // Shows the not-migrated enterprise user message.
            showEmailError(getString(R.string.enterprise_user_not_migrated))
        }
    }

    override fun showSocialLogin() {
        launchOnMain {
            // Listeners are only installed at the presenter's request, so input does nothing until
            // this runs.
            setupViews()
            setupResultListeners()
        }
    }

    override fun showGoogleLogin() {
        launchOnMain {
            // The isShowing checks here and in showFacebookLogin make repeated show or dismiss
            // calls harmless.
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
    }

    override fun showFacebookLogin() {
        launchOnMain {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    override fun showHelp(helpElement: HelpItem?) {
        launchOnMain {
            // A null helpElement gives null text, which TextUtils.isEmpty treats as empty, so the
            // inline error is hidden and cleared.
            val errorText = helpElement?.toText(requireContext())
            if (!TextUtils.isEmpty(errorText)) {
                binding.emailError.setText(helpElement?.toText(requireContext()))
                binding.emailError.isVisible = true
            } else {
                binding.emailError.isVisible = false
                binding.emailError.setText("")
            }
        }
    }

    override fun hideHelp(helpElement: HelpItem?) {
        launchOnMain {
            // Nothing is shown when helpElement or its text is null.
            helpElement?.toText(requireContext())?.let { showEmailError(it) }
        }
    }

    override fun showStep(seconds: Int) {
        launchOnMain {
            // The remaining throttle time is formatted by formatSeconds and placed into the
            // throttling message.
            val message = getString(
                R.string.new_crypto_migration_security_token_throttled_mm_ss,
                formatSeconds(seconds)
            )
            showEmailError(message)
        }
    }

    override fun showTwoFactorPrompt() {
        launchOnMain {
            // Shows the internet-available toast string as a snackbar.
            showEmailError(getString(R.string.toast_internet_available))
        }
    }

    private fun setupResultListeners() {
        subscribeLogoutResult()
    }

    private fun subscribeLogoutResult() {
        // Reads the logout confirmation result from the current back stack entry, and does nothing
        // when there is no entry.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Boolean>("CONFIRM_LOGOUT_SCREEN_RESULT_KEY")
                .observe(viewLifecycleOwner) { confirmLogout ->
                    presenter.onLogoutConfirmationResult(confirmLogout)
                    // Removing the key after delivery keeps LiveData from replaying the same
                    // result to a new observer when the view is recreated.
                    savedStateHandle.remove<Boolean>("CONFIRM_LOGOUT_SCREEN_RESULT_KEY")
                }
        }
    }

    private fun setupViews() {
        // Rounds the logout button using the shared material corner radius dimension.
        binding.actionBarLogoutButton.cornerRadius(
            resources.getDimension(R.dimen.materialButtonCornerRadius)
        )
        binding.actionBarLogoutButton.setOnClickListener {
            presenter.onLogoutButtonClicked()
        }
        binding.nextButton.setOnClickListener {
            presenter.onNextButtonClicked()
        }
        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every change, including programmatic ones, forwards the full current text.
                presenter.onEmailChanged(s.toString())
            }
        })
        // Soft keyboards pass a null event, while hardware keys arrive as down and up events; only
        // the down event is acted on, so one Enter press triggers at most one click.
        binding.emailEditText.setOnEditorActionListener { _, actionId, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                // actionId must equal IME_ACTION_DONE, and IME_NULL covers a hardware Enter key.
                // Nothing is consumed while the next button is disabled, which keeps the keyboard
                // path under the same gate as a tap.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (binding.nextButton.isEnabled) {
                        binding.nextButton.performClick()
                        return@setOnEditorActionListener true
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the system handles it by default.
            return@setOnEditorActionListener false
        }
    }

    private fun setSecureFlag() {
        // The flag is applied only when the stored secure-screen setting is on, which blocks
        // screenshots and recording of the window.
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

    private fun setupInsets() {
        // Installs an InsetsPadding listener on the root for the system-bar and IME inset types.
        binding.root.let { container ->
            ViewCompat.setOnApplyWindowInsetsListener(
                container,
                InsetsPadding(
                    WindowInsetsCompat.Type.systemBars(),
                    WindowInsetsCompat.Type.ime()
                )
            )
        }
    }
}
