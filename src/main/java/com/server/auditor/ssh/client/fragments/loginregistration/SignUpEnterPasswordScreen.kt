/*
 * Fragment for a password-entry step: the user types a password, the presenter checks it against
 * breach data, and the screen gets reCAPTCHA and Play Integrity tokens on request and returns them
 * to the presenter. Input goes out through presenter calls (text changes, submit, clear, breach
 * re-check, back press). Results come back through the view-interface overrides, and each one
 * wraps its UI work in launch. The binding exists only between onCreateView and onDestroyView, so
 * any override that reaches requireBinding outside that window throws. Input listeners are wired
 * only once the presenter calls hideProgress.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import recaptcha.RecaptchaClientFactory
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.account.AccountView2
import com.server.auditor.ssh.client.presenters.account.SignUpEnterPasswordPresenter
import app.databinding.SignUpEnterPasswordBinding
import app.logging.ErrorLogger
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import navargs.SignUpEnterPasswordArgs
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import app.accounts.IntroductoryOfferPreferences
import app.hostmenu.KeyboardHelper
import app.hostmenu.KeyboardVisibilityObserver
import app.hostmenu.SnackbarHelper
import coroutines.launchFragmentCoroutine as launch
import app.lannovio.CustomAlertDialogBuilder
import app.lannovio.ErrorDialogBuilder
import java.util.Locale

class SignUpEnterPasswordScreen : MvpAppCompatFragment(), AccountView2 {

    /**
     * Set in onCreateView and nulled in onDestroyView so the fragment holds no views after its
     * view is destroyed.
     */
    private var binding: SignUpEnterPasswordBinding? = null

    private val navArgs by navArgs<SignUpEnterPasswordArgs>()
    /**
     * Built by createPresenter, which reads its four constructor values from the navigation
     * arguments.
     */
    private val presenter: SignUpEnterPasswordPresenter by moxyPresenter { createPresenter() }

    /**
     * Created on first use, which is the first showEmailError call.
     */
    private val integrityManager: IntegrityManager by lazy {
        createIntegrityManager()
    }
    /**
     * Registered with the lifecycle in onCreate and given its views in onViewCreated.
     */
    private val keyboardObserver = KeyboardVisibilityObserver()

    private val requireBinding: SignUpEnterPasswordBinding
        get() {
            // Fails fast when used before onCreateView or after onDestroyView.
            return binding ?: throw IllegalStateException()
        }

    /**
     * Built once on first access; showBiometricPrompt shows it and showPasswordFields dismisses
     * it.
     */
    private val processingDialog by lazy {
        createProcessingDialog()
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Added disabled and enabled on the next line. While enabled, it takes over the system
        // back press: instead of popping the screen, back asks the presenter to clear the form.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.clearPasswordForm()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(keyboardObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = SignUpEnterPasswordBinding.inflate(inflater, container, /* attachToRoot = */ false)
        applyWindowInsets()
        applyScreenSecurity()
        return requireBinding.root
    }

    override fun onDestroyView() {
        // Queues dismissal of the processing dialog so it does not outlive the view.
        showPasswordFields()
        super.onDestroyView()
        binding = null
        // Clears FLAG_SECURE even when applyScreenSecurity never set it.
        clearScreenSecurity()
    }

    override fun onDetach() {
        // Unregisters the back callback from onAttach so it cannot call the presenter after
        // detach.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer needs the scroll container, the content layout and the anchor view to react
        // to the keyboard.
        keyboardObserver.attach(
            requireBinding.contentScrollContainer,
            requireBinding.contentLayout,
            requireBinding.keyboardAnchor
        )
    }

    override fun finishScreen() {
        launch {
            // OK returns the presenter to the password state; Cancel just closes the dialog.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.existing_account)
                .setMessage(R.string.existing_account_dialog_text)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    presenter.showPasswordState()
                    dialog.dismiss()
                }
                .setNegativeButton(
                    getString(R.string.cancel).uppercase(Locale.ENGLISH)
                ) { dialog, _ -> dialog.cancel() }
                .show()
        }
    }

    override fun updateItemState(mode: Int, isBackEnabled: Boolean, isSkipEnabled: Boolean) {
        launch {
            // Goes to the sign-in chooser with the mode and back/skip flags the presenter
            // supplies.
            val action = SignUpEnterPasswordDirections.actionSignUpEnterPasswordScreenToSignInChooserScreen(
                mode, isBackEnabled, isSkipEnabled
            )
            findNavController().navigate(action)
        }
    }

    override fun showPasswordError(errorMessage: String?) {
        launch {
            // A null message clears the error shown under the field.
            requireBinding.passwordInputLayout.error = errorMessage
        }
    }

    override fun setNextEnabled(enableIt: Boolean) {
        launch {
            requireBinding.submitButton.isEnabled = enableIt
        }
    }

    override fun showTitleRes(titleId: Int) {
        launch {
            // The presenter's resource id is passed to the strength indicator in the breach panel.
            requireBinding.breachLayout.strengthView.setStrength(titleId)
        }
    }

    override fun showSuccess() {
        launch {
            showEnterpriseName(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showErrorCode(statusCode: Int?) {
        launch {
            // ErrorDialogBuilder picks the error text from the status code, which may be null.
            ErrorDialogBuilder(MaterialAlertDialogBuilder(requireContext()))
                .setError(statusCode)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun clearFields() {
        launch {
            IntroductoryOfferPreferences.showIntroductoryOfferFlow(requireActivity())
        }
    }

    override fun showMessage(suggestion: String) {
        launch {
            requireBinding.breachLayout.suggestion.text = suggestion
        }
    }

    override fun setLoading(isLoading: Boolean) {
        launch {
            requireBinding.breachLayout.passwordBreachProgressLayout.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    override fun setLoadingVisible(isLoading: Boolean) {
        launch {
            requireBinding.breachLayout.suggestion.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    override fun showStatusMessage(statusCode: Int) {
        launch {
            // Ends the whole activity with statusCode as its result, not just this fragment.
            val activity = requireActivity()
            activity.setResult(statusCode)
            activity.finish()
        }
    }

    override fun showLoginError(warning: String) {
        launch {
            requireBinding.breachLayout.warning.text = warning
        }
    }

    override fun setCheckboxChecked(such: Boolean) {
        launch {
            requireBinding.breachLayout.warning.visibility = if (such) View.VISIBLE else View.GONE
        }
    }

    override fun showEnterpriseName(errorMessage: String) {
        launch {
            // No snackbar is shown if the view is already gone.
            view?.let { view ->
                SnackbarHelper.makeSnackbar(
                    view.context,
                    view, errorMessage, 0
                ).show()
            }
        }
    }

    override fun hideProgress(){
        launch{
            // Until the presenter calls this, the submit button, clear button, password field and
            // breach-retry button have no listeners.
            bindListeners()
        }
    }
    override fun hideKeyboard() {
        launch {
            // Runs reCAPTCHA with the configured key. A non-blank token goes to the presenter. A
            // blank token or a failure is logged, and the presenter is told to return to the
            // unlocked state.
            val client = RecaptchaClientFactory.getClient(requireActivity())
            val task = client.execute(getString(R.string.recaptcha_key))
            task.addOnSuccessListener { result ->
                val recaptcha = result.token
                if (!recaptcha.isNullOrBlank()) {
                    presenter.submitReCaptchaToken(recaptcha)
                } else {
                    ErrorLogger.logError(getString(R.string.recaptcha_empty_token_error))
                    presenter.showUnlockedState()
                }
            }
            task.addOnFailureListener {
                // Uses a generic reCAPTCHA error text when the exception has no message.
                val message = it.message ?: getString(R.string.recaptcha_error)
                ErrorLogger.logError(message)
                presenter.showUnlockedState()
            }
        }
    }

    override fun hideEnterpriseName() {
        launch {
            // Shows the breach warning row with the "password was breached" text.
            setCheckboxChecked(true)
            showLoginError(getString(R.string.password_was_breached_message))
        }
    }

    override fun showEmptyState() {
        launch {
            setCheckboxChecked(true)
            // Uses the same warning row to report that the breach check itself failed.
            showLoginError(getString(R.string.hibp_checking_something_went_wrong))
        }
    }

    override fun resetForm() {
        launch {
            showEnterpriseName(getString(R.string.toast_internet_available))
        }
    }

    override fun showCancelDialog() {
        launch{
            findNavController().popBackStack()
        }
    }

    override fun showPasswordFields() {
        launch{
            // The isShowing check makes repeated calls harmless.
            if(processingDialog.isShowing){
                processingDialog.dismiss()
            }
        }
    }

    override fun setSaveButtonEnabled(showRetry: Boolean) {
        launch {
            // Shows or hides the button that reruns the breach check.
            requireBinding.breachLayout.checkPasswordBreach.visibility = if (showRetry) View.VISIBLE else View.GONE
        }
    }

    override fun showDiscardChangesDialog() {
        launch {
            // Shows the suggestion row with the "not found in breaches" text.
            setLoadingVisible(true)
            showMessage(getString(R.string.password_is_not_pwned_message))
        }
    }

    override fun showTermsOfService() {
        launch {
            showEnterpriseName(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showPrivacyPolicy() {
        launch {
            // The keyboard is hidden only in portrait; in landscape it stays open.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                KeyboardHelper.hideKeyboard(requireBinding.passwordEditText)
            }
        }
    }

    override fun showSupportDialog() {
        launch {
            IntroductoryOfferPreferences.showIntroductoryOfferEndFlow(requireActivity())
        }
    }

    override fun showBiometricPrompt() {
        launch {
            // The isShowing check keeps repeated calls from stacking the dialog.
            if (!processingDialog.isShowing) {
                processingDialog.show()
            }
        }
    }

    override fun showEmailError(playIntegrityNonce: String) {
        launch {
            // The nonce comes from the presenter. Cancellation and failure both report the error
            // state, and success passes the integrity token back.
            val requestTask = integrityManager.requestIntegrityToken(
                IntegrityTokenRequest.builder()
                    .setNonce(playIntegrityNonce)
                    .build()
            )
            requestTask.addOnCanceledListener { presenter.showErrorState() }
                .addOnFailureListener { presenter.showErrorState() }
                .addOnSuccessListener {
                    presenter.submitPlayIntegrityToken(it.token())
                }
        }
    }

    override fun showRetryButton() {
        launch {
            // Once listeners are bound, clearing the text fires the TextWatcher, so the presenter
            // receives an empty password.
            requireBinding.passwordEditText.setText("")
        }
    }

    /**
     * Click listeners are replaced on each call, but addTextChangedListener adds one more watcher
     * every time this runs.
     */
    private fun bindListeners() {
        requireBinding.toolbarLayout.clearButton.setOnClickListener {
            presenter.clearPasswordForm()
        }
        requireBinding.submitButton.setOnClickListener {
            // Masks the password again before submission in case it was shown in plain text.
            requireBinding.passwordEditText.transformationMethod = PasswordTransformationMethod()
            presenter.checkSecurityToken()
        }
        requireBinding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit, including deletions, is sent to the presenter; the Editable may be
                // null.
                presenter.setPasswordFromInput(s)
            }
        })
        // Only IME "done" or IME_NULL (a hardware Enter) submits, and only while the fragment is
        // at least STARTED and the submit button is enabled. A hardware Enter sends ACTION_DOWN
        // and then ACTION_UP: the down event clicks submit, and the up event returns false, so one
        // key press submits once.
        requireBinding.passwordEditText.setOnEditorActionListener { _, actionId, event ->
            if (event != null && event.action != KeyEvent.ACTION_DOWN)
                false
            else {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && requireBinding.submitButton.isEnabled) {
                        requireBinding.submitButton.performClick()
                        true
                    } else false
                } else false
            }
        }
        requireBinding.breachLayout.checkPasswordBreach.setOnClickListener {
            // Lets the user rerun the breach check after a failed one.
            presenter.startPasswordVerification()
        }
    }

    private fun applyScreenSecurity() {
        // FLAG_SECURE is set only when the stored setting is on; it blocks screenshots and screen
        // recording of this window.
        if (AppStorage.getInstance().isScreenSecurityEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun clearScreenSecurity() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun applyWindowInsets() {
        // Top padding follows the system-bar inset and bottom padding follows the keyboard (IME)
        // inset, so the content stays above the keyboard. The insets are returned unconsumed so
        // child views still get them.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.root) { v, insets ->
            val statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val bottomIme = insets.getInsets(WindowInsetsCompat.Type.ime())
            v.updatePadding(top = statusBar.top, bottom = bottomIme.bottom)
            insets
        }
    }

    private fun createPresenter(): SignUpEnterPasswordPresenter {
        return SignUpEnterPasswordPresenter(
            navArgs.loginOption,
            navArgs.authenticationModel,
            navArgs.biometricPayloadToStorage,
            navArgs.isItSignUpFlow,
        )
    }

    private fun createIntegrityManager(): IntegrityManager {
        // Uses the application context so the manager does not hold a reference to the activity.
        return IntegrityManagerFactory.create(requireActivity().applicationContext)
    }

    private fun createProcessingDialog(): AlertDialog {
        // A message-only dialog with no buttons; it closes only through showPasswordFields.
        return CustomAlertDialogBuilder(requireContext())
            .setMessage(R.string.processing_continuation_title)
            .create()
    }
}
