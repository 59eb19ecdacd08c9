/*
 * Generates a biometric-backed SSH key and tracks three values: the typed title, whether
 * biometrics are enrolled, and whether generation is running. updateButtons combines them into the
 * buttons' enabled flag. BiometricChecker reports through onAvailable or onUnavailable on first
 * attach and on each resume. SshKeyGenerator reports through onKeyCreated, onBiometricRequired or
 * onBiometricUnavailable, and each of these calls finishGeneration first.
 */
package com.server.auditor.ssh.client.presenters.biometrickeys

import androidx.biometric.BiometricManager
import app.analytics.AvoAnalytics
import app.biometric.BiometricChecker
import app.biometric.SshKeyGenerator
import app.di.ServiceContainer
import app.ssh.keys.BiometricKeyGenerator
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.views.biometrickeys.GenerateBiometricKeyView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.security.KeyPairGenerator

/**
 * Makes an SSH key whose private half stays in the device keystore behind strong biometrics,
 * saves it under the typed title and opens it in the biometric key editor. While no strong
 * biometric is enrolled the title is locked and generation stays off.
 */
class GenerateBiometricKeyPresenter : MvpPresenter<GenerateBiometricKeyView>(),
    SshKeyGenerator.KeyGenerationCallback, BiometricChecker.BiometricCallback {

    /**
     * One BiometricManager serves both the key generator and biometricChecker.
     */
    private val biometricManager = BiometricManager.from(TermiusApplication.getInstance())
    private val sshKeyGenerator = ServiceContainer.getInstance().let {
        // Key pair generators come from TermiusApplication.KEYSTORE_PROVIDER for the requested
        // algorithm. The presenter itself is passed as the generation callback, and the adapters
        // come from ServiceContainer.
        SshKeyGenerator(
            BiometricKeyGenerator(biometricManager) { algorithm ->
                KeyPairGenerator.getInstance(algorithm, TermiusApplication.KEYSTORE_PROVIDER)
            },
            it.sshKeyApiAdapter,
            it.sshKeyDBAdapter,
            it.identityDBAdapter,
            it.sshCertificateDBAdapter,
            Dispatchers.Default,
            Dispatchers.IO,
            AvoAnalytics.getInstance(),
            this
        )
    }
    private val biometricChecker = BiometricChecker(biometricManager, this)

    private var keyTitle = ""
    private var isEnrolled = false
    private var isGenerating = false

    override fun onFirstViewAttach() {
        viewState.initViews()
        // Buttons stay off until the checker's first report and a non-blank title turn them on.
        viewState.setButtonsEnabled(false)
        biometricChecker.checkBiometricAvailability()
    }

    fun onScreenResumed() {
        // Checks again on each resume, so enrolment that changed while the screen was paused
        // updates the buttons.
        biometricChecker.checkBiometricAvailability()
    }

    fun onKeyTitleChanged(title: CharSequence?) {
        // A null title is stored as "".
        keyTitle = title?.toString() ?: ""
        updateButtons()
    }

    fun onDocumentationClick() {
        viewState.openNoteLink()
    }

    fun onCancelClick() {
        viewState.closeScreen()
    }

    fun onGenerateClick() {
        // A second tap while a key is being made, or a blank title, is ignored.
        if (isGenerating || keyTitle.isBlank()) return
        // The flag is set before the coroutine starts, so a tap arriving before the result is
        // rejected by the check above.
        isGenerating = true
        viewState.setButtonsEnabled(false)
        viewState.showProgressDialog()
        presenterScope.launch {
            // The title is trimmed before saving: "  key " becomes "key"; a blank title never gets
            // this far.
            sshKeyGenerator.createSshKey(keyTitle.trim())
        }
    }

    override fun onAvailable() {
        isEnrolled = true
        viewState.setNotEnrolledVisible(false)
        updateButtons()
    }

    override fun onUnavailable() {
        isEnrolled = false
        viewState.setNotEnrolledVisible(true)
        updateButtons()
    }

    override fun onKeyCreated(model: SshKeyDBModel, publicKeyValue: String) {
        // Generation state is cleared first, then the title field is reset and the editor opens
        // with the saved model.
        finishGeneration()
        viewState.resetKeyTitle()
        viewState.navigateToEditKey(model)
    }

    override fun onBiometricRequired() {
        finishGeneration()
        viewState.showCannotAuthenticate()
    }

    override fun onBiometricUnavailable() {
        finishGeneration()
        viewState.showBiometricNotSupported()
    }

    /**
     * Clears the running flag and dismisses the progress dialog, then recomputes the buttons from
     * the current title and enrolment.
     */
    private fun finishGeneration() {
        isGenerating = false
        viewState.dismissProgressDialog()
        updateButtons()
    }

    private fun updateButtons() {
        // Enabled only when all three hold. For example, enrolled, idle and titled "a" gives true,
        // while a title of "  " or a running generation gives false.
        viewState.setButtonsEnabled(isEnrolled && !isGenerating && keyTitle.isNotBlank())
    }
}
