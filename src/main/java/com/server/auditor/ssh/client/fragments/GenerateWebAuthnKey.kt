/*
 * Runs a screen that collects a key name and passphrase, then asks the FIDO2 API to create a
 * WebAuthn credential and reports the outcome to a Moxy presenter. The presenter drives the view
 * through the KeyEditView callbacks, each of which changes the binding inside the launch helper,
 * while text watchers and click listeners carry user input back to it. Credential creation goes
 * from showKeyDetails, which builds a pending intent, through createCredentialLauncher to
 * handleCreateCredentialResult, which picks exactly one presenter callback. ActivityHelper states
 * reach the presenter only while the view is at least STARTED.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Activity
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.fido.Fido
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAttestationResponse
import com.google.android.gms.fido.fido2.api.common.AuthenticatorErrorResponse
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.KeyEditView
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.presenters.GenerateWebAuthnKeyPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import app.databinding.GenerateWebAuthnKeyBinding
import app.logging.ErrorLogger
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import insets.InsetsPadding
import app.accounts.ActivityHelper
import app.accounts.WebAuthnKeyHelper
import app.hostmenu.SnackbarHelper
import extensions.launch
import app.navigation.GenerateWebAuthnKeyArgs

class GenerateWebAuthnKey : MvpAppCompatFragment(), KeyEditView {

    /**
     * The presenter factory reads funnelId from the navigation arguments, so the fragment must
     * have been given GenerateWebAuthnKeyArgs.
     */
    private val presenter by moxyPresenter {
        GenerateWebAuthnKeyPresenter(args.funnelId)
    }

    private var viewBinding: GenerateWebAuthnKeyBinding? = null
    /**
     * Throws IllegalStateException while viewBinding is null, which is the case before
     * onCreateView assigns it, so any view callback that runs earlier fails.
     */
    private val binding: GenerateWebAuthnKeyBinding
        get() = viewBinding ?: throw IllegalStateException()
    private val args: GenerateWebAuthnKeyArgs by navArgs()

    private val activityHelper by lazy { ActivityHelper(requireContext()) }
    /**
     * Lazy, so requireActivity is first called from showKeyDetails, when the fragment is attached,
     * rather than at construction.
     */
    private val fidoHelper by lazy {
        WebAuthnKeyHelper(
            Fido.getFido2ApiClient(requireActivity().applicationContext)
        )
    }
    /**
     * Registered as a field initializer because AndroidX only allows registerForActivityResult
     * before the fragment is created; registering later throws.
     */
    private val createCredentialLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            handleCreateCredentialResult(it)
        }

    companion object

    private fun setupHeader() {
        binding.toolbarLayout.titleText.text = getString(R.string.generate_fido2_key)
        binding.toolbarLayout.backButton.setOnClickListener { presenter.onBackPressed() }
    }

    private fun setupInputs() {
        binding.inputName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // A null Editable is sent as an empty string, so the presenter always gets a non-null
            // name.
            override fun afterTextChanged(s: Editable?) {
                presenter.onNameChanged(s?.toString() ?: "")
            }
        })

        binding.inputPassphrase.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                presenter.onPassphraseChanged(s?.toString() ?: "")
            }
        })

        binding.passphraseVisibilityButton.setOnClickListener { presenter.onPassphraseVisibilityClicked() }
        // Clicks on the container are forwarded only while the switch is enabled, which
        // setKeyDeleteEnabled controls along with the container itself.
        binding.optionContainer.setOnClickListener {
            if (binding.optionSwitch.isEnabled) presenter.onOptionClicked()
        }
        binding.generateButton.setOnClickListener { presenter.onGenerateClicked() }
    }

    private fun observeFidoResults() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return. The 100
            // ms debounce keeps only the last of states that arrive close together, so Initial
            // followed 50 ms later by another state reaches the presenter only as the second
            // state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Shared while subscribed, kept alive for 5 s after the last subscriber leaves
                activityHelper.observeState()
                    .stateIn(
                        this,
                        SharingStarted.WhileSubscribed(5000L),
                        ActivityHelper.State.Initial
                    )
                    .debounce(100L)
                    .collect { presenter.onStateChanged(it) }
            }
        }
    }

    /**
     * Result OK with parseable credential bytes yields either the attestation JSON or an
     * error-code callback. A missing extra, bytes that fail to deserialize, another response type,
     * or any result code other than OK or CANCELED all end in an error callback.
     */
    private fun handleCreateCredentialResult(result: ActivityResult) {
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                val fido2JsonExtra = result.data?.getByteArrayExtra("FIDO2_CREDENTIAL_EXTRA")
                if (fido2JsonExtra != null) {
                    // A deserialization failure is logged and treated as a security error, and the
                    // return leaves the whole handler.
                    val cred = try {
                        PublicKeyCredential.deserializeFromBytes(fido2JsonExtra)
                    } catch (e : Exception) {
                        ErrorLogger.reportException(e)
                        presenter.onSecurityError()
                        return
                    }

                    if (cred.response is AuthenticatorAttestationResponse) {
                        presenter.onCredentialCreated(cred.toJson())
                    } else if (cred.response is AuthenticatorErrorResponse) {
                        // Only four error codes have their own callbacks; any other code falls
                        // through to onUnexpectedError.
                        when ((cred.response as AuthenticatorErrorResponse).errorCode) {
                            ErrorCode.NETWORK_ERR -> presenter.onNetworkError()
                            ErrorCode.SECURITY_ERR -> presenter.onSecurityError()
                            ErrorCode.TIMEOUT_ERR -> presenter.onTimeoutError()
                            ErrorCode.UNKNOWN_ERR -> presenter.onUnknownError()
                            else -> presenter.onUnexpectedError()
                        }
                    } else {
                        ErrorLogger.reportMessage("FIDO2 API client returned unexpected error")
                        presenter.onUnexpectedError()
                    }
                } else {
                    ErrorLogger.reportMessage("Fido2ApiClient doesn't returned the 'FIDO2_KEY_CREDENTIAL_EXTRA'")
                    presenter.onUnexpectedError()
                }
            }

            // The user dismissed the system credential prompt without completing it.
            Activity.RESULT_CANCELED -> {
                presenter.onCredentialCreationCanceled()
            }

            else -> {
                ErrorLogger.reportMessage("FIDO2 API client returned unexpected error")
                presenter.onUnexpectedError()
            }
        }
    }

    private fun setupInsets() {
        // Passes the system bar and IME inset types to InsetsPadding, which is installed as the
        // root view's insets listener.
        val insetsPadding = InsetsPadding(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime())

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsPadding)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflation must come before setupInsets and the return, because both read binding. Header
        // and input listeners are not attached here; they wait for showKeyLoading.
        viewBinding = GenerateWebAuthnKeyBinding.inflate(inflater, container, false)

        setupInsets()
        observeFidoResults()

        return binding.root
    }

    override fun setKeyResultListener(errorMessage: HelpItem) {
        launch {
            val context = requireContext()
            // Shows the help item's text in a snackbar; a null text becomes an empty message.
            SnackbarHelper.makeSnackbar(context, binding.root, errorMessage.toText(context).orEmpty(), 0).show()
        }
    }

    override fun setKeyEnabled(enabled: Boolean) {
        launch {
            binding.inputPassphraseLayout.isEnabled = enabled
            binding.passphraseVisibilityButton.isEnabled = enabled
        }
    }

    override fun setButtonState(state: ProgressButton.ButtonState) {
        launch {
            when (state) {
                ProgressButton.ButtonState.Complete -> binding.generateButton.setCompleteButtonState()
                ProgressButton.ButtonState.Default -> binding.generateButton.setDefaultButtonState()
                ProgressButton.ButtonState.Indeterminate -> binding.generateButton.setIndeterminateButtonState()
            }
        }
    }

    /**
     * Enables or disables the generate button.
     */
    override fun setKeyPassphraseVisible(enabled: Boolean) {
        launch {
            binding.generateButton.isEnabled = enabled
        }
    }

    /**
     * Runs in the fragment's lifecycleScope. A null intent from the helper is reported as an
     * unexpected error and nothing is launched; a SendIntentException during launch is logged and
     * reported the same way.
     */
    override fun showKeyDetails(keyUniqueId: String, keyName: String) {
        lifecycleScope.launch {
            val pendingIntent = fidoHelper.createKeyIntent(keyUniqueId, keyName)

            if (pendingIntent == null) {
                presenter.onUnexpectedError()
                return@launch
            }

            try {
                val request = IntentSenderRequest.Builder(pendingIntent).build()
                createCredentialLauncher.launch(request)
            } catch (e : IntentSender.SendIntentException) {
                ErrorLogger.reportException(e)
                presenter.onUnexpectedError()
            }
        }
    }

    /**
     * Finishes the hosting activity with RESULT_CANCELED, which closes this whole flow rather than
     * just this screen.
     */
    override fun showKeyPicker() {
        launch {
            requireActivity().let {
                it.setResult(Activity.RESULT_CANCELED)
                it.finish()
            }
        }
    }

    override fun showKeyName(keyName: String) {
        launch {
            binding.inputName.setText(keyName)
        }
    }

    override fun showKeyPath(placeholder: String) {
        launch {
            binding.inputNameLayout.setPlaceholderText(placeholder)
        }
    }

    /**
     * Attaches the header and input listeners. Until the presenter calls this, typing and clicks
     * are not forwarded to it.
     */
    override fun showKeyLoading() {
        launch {
            setupHeader()
            setupInputs()
        }
    }

    /**
     * True shows networkErrorLayout; false sets it to GONE, so it takes no space in the layout.
     */
    override fun setKeySaveEnabled(visible: Boolean) {
        launch {
            binding.networkErrorLayout.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Enables or disables the name input layout.
     */
    override fun setKeyPrivate(enabled: Boolean) {
        launch {
            binding.inputNameLayout.isEnabled = enabled
        }
    }

    override fun setKeyGenerated(checked: Boolean) {
        launch {
            binding.optionSwitch.isChecked = checked
        }
    }

    /**
     * Enables or disables the toolbar back button.
     */
    override fun setKeyVisible(enabled: Boolean) {
        launch {
            binding.toolbarLayout.backButton.isEnabled = enabled
        }
    }

    /**
     * Navigates to the SSH key edit screen and passes it the key data and funnel id.
     */
    override fun showEditedKey(editKeyData: EditKeyData, funnelId: String) {
        launch {
            val action = GenerateWebAuthnKeyDirections.actionGenerateWebAuthnKeyToEditSshKeyFragment(
                editKeyData,
                funnelId
            )
            findNavController().navigate(action)
        }
    }

    /**
     * All three controls are toggled together, so the option row is either fully usable or fully
     * inert.
     */
    override fun setKeyDeleteEnabled(enabled: Boolean) {
        launch {
            binding.optionContainer.isEnabled = enabled
            binding.optionLabel.isEnabled = enabled
            binding.optionSwitch.isEnabled = enabled
        }
    }

    /**
     * Shows the passphrase as plain text by removing the transformation and switching to the
     * unlock drawable. The selection is saved first and restored afterwards because changing the
     * transformation can move the cursor.
     */
    override fun closeKeyEditor() {
        launch {
            val start = binding.inputPassphrase.selectionStart
            val end = binding.inputPassphrase.selectionEnd
            binding.passphraseVisibilityButton.setBackgroundResource(R.drawable.btn_pass_unlock)
            binding.inputPassphrase.transformationMethod = null
            binding.inputPassphrase.setSelection(start, end)
        }
    }

    /**
     * Counterpart of closeKeyEditor: masks the passphrase with PasswordTransformationMethod and
     * shows the lock drawable, keeping the same selection.
     */
    override fun showKeyError() {
        launch {
            val start = binding.inputPassphrase.selectionStart
            val end = binding.inputPassphrase.selectionEnd
            binding.passphraseVisibilityButton.setBackgroundResource(R.drawable.btn_pass_lock)
            binding.inputPassphrase.transformationMethod = PasswordTransformationMethod()
            binding.inputPassphrase.setSelection(start, end)
        }
    }
}
