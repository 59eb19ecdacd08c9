/*
 * Runs the FIDO2 key screen from six private fields that all start at fixed defaults.
 * onGenerateClicked sets isGenerating and hands the view a fresh id. The outcome comes in through
 * onCredentialCreated or through the cancel and error methods, and each outcome either shows the
 * saved key or goes through stopped(). updateInputs recomputes the inputs from isOnline,
 * isGenerating and isPassphraseOn. The key is parsed, built and posted on Dispatchers.IO from the
 * credential JSON.
 */
package com.server.auditor.ssh.client.presenters

import android.util.Base64
import app.accounts.ActivityHelper
import app.di.ServiceContainer
import app.ssh.keys.WebauthnKeyGenerator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.KeyEditView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.widget.ProgressButton
import com.valmenex.termius.libtermius.SKKeyInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import org.json.JSONObject
import java.util.UUID

/**
 * Makes an SSH key on a FIDO2 security key: the security key registers a credential, the
 * registration becomes an OpenSSH sk- key (its private file optionally under a passphrase), which
 * is saved and opened in the key editor. Offline, generation waits for the network.
 */
class GenerateWebAuthnKeyPresenter(
    private val funnelId: String,
) : MvpPresenter<KeyEditView>() {

    /**
     * A blank value means DEFAULT_NAME is used both in the request and in the saved model.
     */
    private var keyName = ""
    /**
     * This text is kept even while the option is off; saveKey reads it only when isPassphraseOn is
     * true.
     */
    private var passphrase = ""
    private var isPassphraseShown = false
    private var isPassphraseOn = false
    /**
     * Starts true, so generation is allowed before any connectivity state arrives.
     */
    private var isOnline = true
    /**
     * Set from the Generate click until success or stopped(); while it is set, repeated clicks are
     * ignored and the inputs are disabled.
     */
    private var isGenerating = false

    /**
     * With the default flags, this sends false to setKeyGenerated and setKeyEnabled, then
     * updateInputs sets the remaining inputs.
     */
    override fun onFirstViewAttach() {
        viewState.showKeyLoading()
        viewState.showKeyPath(DEFAULT_NAME)
        viewState.setKeyGenerated(isPassphraseOn)
        viewState.setKeyEnabled(isPassphraseOn)
        viewState.showKeyError()
        updateInputs()
    }

    fun onBackPressed() {
        viewState.showKeyPicker()
    }

    fun onNameChanged(name: String) {
        keyName = name
    }

    fun onPassphraseChanged(text: String) {
        passphrase = text
    }

    fun onPassphraseVisibilityClicked() {
        isPassphraseShown = !isPassphraseShown
        // This only flips the flag and picks one of two view calls; the passphrase text itself is
        // untouched.
        if (isPassphraseShown) viewState.closeKeyEditor() else viewState.showKeyError()
    }

    /** The option protects the key file with the passphrase. */
    fun onOptionClicked() {
        isPassphraseOn = !isPassphraseOn
        viewState.setKeyGenerated(isPassphraseOn)
        // This uses the same expression as updateInputs, so toggling the option cannot re-enable
        // that input during generation.
        viewState.setKeyEnabled(isPassphraseOn && !isGenerating)
    }

    fun onStateChanged(state: ActivityHelper.State) {
        // Every state other than Offline counts as online.
        isOnline = state != ActivityHelper.State.Offline
        viewState.setKeySaveEnabled(!isOnline)
        updateInputs()
    }

    fun onGenerateClicked() {
        // A second click while a request is running does nothing, and so does any click while
        // offline.
        if (isGenerating || !isOnline) return
        isGenerating = true
        viewState.setButtonState(ProgressButton.ButtonState.Indeterminate)
        // The flag is set before this call so that updateInputs disables the inputs.
        updateInputs()
        // A new random UUID is made on every attempt, and a blank name falls back; for example, "
        // " becomes "FIDO2 key".
        viewState.showKeyDetails(UUID.randomUUID().toString(), keyName.ifBlank { DEFAULT_NAME })
    }

    /** [credentialJson] is the security key's PublicKeyCredential as JSON. */
    fun onCredentialCreated(credentialJson: String) {
        presenterScope.launch {
            // Parsing, key generation and the API post run off the main thread, and the view calls
            // that follow run back in presenterScope.
            val model = withContext(Dispatchers.IO) { saveKey(credentialJson) }
            // Any failure inside saveKey appears as the unexpected error, and stopped() resets the
            // button and inputs.
            if (model == null) {
                failed(R.string.webauthn_key_error_unexpected)
                return@launch
            }
            isGenerating = false
            viewState.setButtonState(ProgressButton.ButtonState.Complete)
            // The database id is narrowed to Int for EditKeyData.
            viewState.showEditedKey(EditKeyData(model, "edit_key_action", "", model.idInDatabase.toInt()), funnelId)
        }
    }

    private fun saveKey(credentialJson: String): SshKeyDBModel? {
        // Reads response.attestationObject and decodes it as URL-safe Base64 with no padding or
        // line breaks. Bad JSON, a missing field or invalid Base64 throws, and saveKey then
        // returns null.
        val attestation = try {
            JSONObject(credentialJson).getJSONObject("response").getString("attestationObject")
                .let { Base64.decode(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
        } catch (e: Exception) {
            return null
        }
        // Without the option, the generator gets an empty passphrase and the model gets null.
        val key = WebauthnKeyGenerator().generateKey(
            if (isPassphraseOn) passphrase else "",
            SKKeyInfo(APPLICATION, USER_PRESENCE_REQUIRED),
            attestation
        ) ?: return null
        val model = SshKeyDBModel(
            keyName.ifBlank { DEFAULT_NAME },
            if (isPassphraseOn) passphrase else null,
            key.privateKey,
            key.publicKey
        )
        // The type name comes from the code the generator reports for the key.
        model.keyType = app.keytype.KeyTypeResolver().keyTypeFromCode(key.type).name
        // The id returned by the post is stored on the model before it is returned, because
        // onCredentialCreated reads idInDatabase.
        model.idInDatabase = ServiceContainer.getInstance().sshKeyApiAdapter.postItem(model)
        return model
    }

    /**
     * Cancelling resets the button and the inputs without showing any message.
     */
    fun onCredentialCreationCanceled() = stopped(null)

    fun onNetworkError() = failed(R.string.webauthn_key_error_network)

    fun onSecurityError() = failed(R.string.webauthn_key_error_security)

    fun onTimeoutError() = failed(R.string.webauthn_key_error_timeout)

    fun onUnknownError() = failed(R.string.webauthn_key_error_unknown)

    fun onUnexpectedError() = failed(R.string.webauthn_key_error_unexpected)

    /**
     * Each error callback maps to one string resource, which is passed to setKeyResultListener.
     */
    private fun failed(message: Int) = stopped(HelpItem.StringRes(message))

    /**
     * This is the shared ending for every outcome except success. It clears isGenerating before
     * calling updateInputs so that the inputs come back.
     */
    private fun stopped(message: HelpItem?) {
        isGenerating = false
        viewState.setButtonState(ProgressButton.ButtonState.Default)
        updateInputs()
        message?.let { viewState.setKeyResultListener(it) }
    }

    /**
     * The passphrase control also needs the network, while the other inputs depend only on
     * isGenerating.
     */
    private fun updateInputs() {
        viewState.setKeyPassphraseVisible(isOnline && !isGenerating)
        viewState.setKeyPrivate(!isGenerating)
        viewState.setKeyDeleteEnabled(!isGenerating)
        viewState.setKeyVisible(!isGenerating)
        viewState.setKeyEnabled(isPassphraseOn && !isGenerating)
    }

    private companion object {
        const val DEFAULT_NAME = "FIDO2 key"
        /**
         * The same application string and flags value go into SKKeyInfo for every key generated
         * here.
         */
        const val APPLICATION = "ssh:"
        const val USER_PRESENCE_REQUIRED = 0x01
    }
}
