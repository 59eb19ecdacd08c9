/*
 * Drives an edit screen for a stored key and its optional SSH certificate, turning view requests
 * and results from two interactors into calls on the Moxy view state. On first attach it copies
 * the label, public key and certificate from the passed edit data into its fields, and later
 * actions read and change those fields. Certificate text from the clipboard, a paste result or the
 * edit data runs through one check: real certificates are applied and have their validity
 * computed, and other text goes back to the view. Save and delete go through the key editor, which
 * reports back through onKeyUpdated and onKeyDeleted. Every public method and callback does its
 * work inside presenterScope.launch, so view updates follow the presenter's lifecycle.
 */
package com.server.auditor.ssh.client.presenters.biometrickeys

import android.net.Uri
import android.text.TextUtils
import app.biometric.SshKeyEditor
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.quaviria.ContainerItem
import app.quaviria.HostItem
import app.identity.PortForwardingRemoteHostDirections
import keytype.SshKeyInteractor
import clipboard.KeyClipboardHelper
import app.vault.ui.VaultAccessLevel
import com.valmenex.termius.libtermius.Keygen
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.views.biometrickeys.BiometricKeyEditorView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.keymanager.CertificatePasteScreen
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import app.logging.ErrorLogger
import keys.KeyExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import app.analytics.AvoAnalytics
import app.analytics.KeyActionsContract

/**
 * Passes itself as the callback to both interactors below, so their results come back through the
 * three override methods here.
 */
class EditBiometricSshKeyPresenter(
    private val editKeyData: EditKeyData,
    private val isNewKey: Boolean
) : MvpPresenter<BiometricKeyEditorView>(),
    SshKeyEditor.EditCallback,
    SshKeyInteractor.CertificatesCallback {

    companion object

    /**
     * Handles updateKey and deleteKey for saveKey and updateKey, and reports back through
     * onKeyUpdated and onKeyDeleted.
     */
    private val biometricKeyInteractor = SshKeyEditor(
        sshKeyDBAdapter = ServiceContainer.getInstance().sshKeyDBAdapter,
        sshKeyApiAdapter = ServiceContainer.getInstance().sshKeyApiAdapter,
        sshCertificateDBAdapter = ServiceContainer.getInstance().sshCertificateDBAdapter,
        sshCertificateApiAdapter = ServiceContainer.getInstance().sshCertificateApiAdapter,
        identityDBAdapter = ServiceContainer.getInstance().identityDBAdapter,
        keyDeleteHelper = PortForwardingRemoteHostDirections(null),
        ioDispatcher = Dispatchers.IO,
        avoAnalytics = AvoAnalytics.getInstance(),
        callback = this
    )
    /**
     * Used only by importUri, which calls its exportKey to write the key's public key to a chosen
     * Uri.
     */
    private val certificateImporter = KeyExporter(
        Dispatchers.IO,
        TermiusApplication.getInstance().contentResolver,
        ErrorLogger
    )
    private val clipboardHelper: KeyClipboardHelper = KeyClipboardHelper(ServiceLocator.helpInteractor)
    /**
     * Gives onCertificatesLoaded its list and handles key assignment and syncing.
     */
    private val sshKeyInteractor = SshKeyInteractor(
        ServiceContainer.getInstance().identityDBAdapter,
        ServiceContainer.getInstance().sshConfigIdentityDBAdapter,
        ServiceContainer.getInstance().sharedSshConfigIdentityDBAdapter,
        ServiceContainer.getInstance().hostDBRepository,
        ServiceContainer.getInstance().sshKeyDBAdapter,
        ServiceContainer.getInstance().getHostManager(ServiceContainer.getInstance().syncServiceHelper),
        this
    )

    /**
     * Read once when the presenter is built, so a sync setting changed while the screen is open is
     * not picked up.
     */
    private val isSyncDisabled: Boolean = !TermiusStorage.getInstance().isSyncEnabled
    private val analytics: AvoAnalytics = AvoAnalytics.getInstance()

    /**
     * Replaced by the model's label on first attach and by setLabelFromAlias, where an empty alias
     * restores this default.
     */
    private var label: String = "Biometric Key"
    private var certificate: String = ""
    private var publicKey: String = ""
    /**
     * Set by importCertificate or pasteCertificate; saveKey maps it by name onto KeyOrigin, so
     * each CertificateSource name must also exist in KeyOrigin or valueOf throws
     * IllegalArgumentException.
     */
    private var certificateSource: KeyActionsContract.CertificateSource =
        KeyActionsContract.CertificateSource.PASTED
    /**
     * Changed only in onCertificatesLoaded and read by showConfirm; resetCertificate leaves it as
     * it is.
     */
    private var hasCertificate: Boolean = false

    override fun onKeyDeleted() {
        presenterScope.launch { viewState.showEmptyState() }
    }

    override fun onKeyUpdated() {
        presenterScope.launch { viewState.notifyKeyUpdated(editKeyData.id) }
    }

    /**
     * Only HostItem entries count: a list holding just other ContainerItem types hides the section
     * and does not show the list.
     */
    override fun onCertificatesLoaded(list: ArrayList<ContainerItem>) {
        presenterScope.launch {
            hasCertificate = list.any { it is HostItem }
            viewState.setCertificateSectionVisible(hasCertificate)
            if (hasCertificate) viewState.showCertificates(list)
        }
    }

    fun showKeyInfo() {
        presenterScope.launch {
            analytics.logKeyInfoLoading(true)
            viewState.setHeader(isNewKey, label, null)
        }
    }

    fun showSshKeyModel() {
        presenterScope.launch {
            editKeyData.sshKeyDBModel?.let { model ->
                viewState.showKeyModel(model)
            }
        }
    }

    fun setKeyData(id: Long) {
        presenterScope.launch {
            sshKeyInteractor.assignKey(id, editKeyData.id, true)
        }
    }

    fun importCertificate() {
        presenterScope.launch {
            certificateSource = KeyActionsContract.CertificateSource.IMPORTED
            analytics.logCertificateAction(
                KeyActionsContract.ActionType.IMPORT,
                KeyActionsContract.Screen.EDIT_KEY_SCREEN,
                KeyActionsContract.KeyType.SSH_CERTIFICATE
            )
            viewState.onCertificateImported()
        }
    }

    /**
     * A null data object becomes empty text, which then goes through the same certificate check as
     * pasted text.
     */
    fun loadEditData(data: EditKeyData?) {
        presenterScope.launch {
            handleCertificateText(data?.certificate ?: "")
        }
    }

    /**
     * Sends the inverse of the flag, so passing true hides the password.
     */
    fun toggleVisibility(isVisible: Boolean) {
        presenterScope.launch { viewState.setPasswordVisible(!isVisible) }
    }

    fun setPastedCertificate(data: CertificatePasteScreen.PasteCertificateResultData) {
        presenterScope.launch {
            certificate = data.certificate
            applyCertificate(certificate)
        }
    }

    fun pasteCertificate() {
        presenterScope.launch {
            certificateSource = KeyActionsContract.CertificateSource.PASTED
            analytics.logCertificateAction(
                KeyActionsContract.ActionType.PASTE,
                KeyActionsContract.Screen.EDIT_KEY_SCREEN,
                KeyActionsContract.KeyType.SSH_CERTIFICATE
            )
            // Clipboard text that is not a certificate is handed back through showKeyText rather
            // than dropped.
            handleCertificateText(clipboardHelper.getClipboardText())
        }
    }

    // Certificates are applied; any other text is handed back to the view as is.
    private fun handleCertificateText(text: String) {
        if (Keygen.checkPublicKeyIsCertificate(text)) {
            applyCertificate(text)
        } else {
            viewState.showKeyText(text)
        }
    }

    /**
     * The field must be set before updateCertificateInfo, because that method parses the field and
     * not the argument.
     */
    private fun applyCertificate(cert: String) {
        certificate = cert
        viewState.setCertificateEditable(true, isSyncDisabled)
        viewState.setEmptyCertificate(false)
        viewState.setCertificateText(cert)
        updateCertificateInfo()
    }

    /**
     * A null result from the parser marks the certificate invalid and clears the shown expiry,
     * since validBefore is then null too.
     */
    private fun updateCertificateInfo() {
        val info = Keygen.generateSshCertificateInfo(certificate, null)
        viewState.setValidBefore(info?.validBefore)
        viewState.setCertificateInvalid(info == null)
    }

    fun showErrorDialog() {
        presenterScope.launch { viewState.showErrorDialog() }
    }

    fun hideLoader() {
        presenterScope.launch { viewState.hideLoader() }
    }

    fun showProgress() {
        presenterScope.launch { viewState.showProgress() }
    }

    fun showDone() {
        presenterScope.launch { viewState.setDoneState() }
    }

    fun showPublicKey() {
        presenterScope.launch {
            editKeyData.sshKeyDBModel?.let { model ->
                viewState.showPublicKeyDialog(label, model.publicKey)
            }
        }
    }

    /**
     * Needs a loaded model, because readKeyId throws otherwise; the certificate is saved with the
     * current label and an origin based on the last import or paste action.
     */
    fun saveKey() {
        presenterScope.launch {
            biometricKeyInteractor.updateKey(label, certificate, readKeyId(), KeyActionsContract.KeyOrigin.valueOf(certificateSource.name))
        }
    }

    fun showHint() {
        presenterScope.launch { viewState.showHint() }
    }

    fun showFingerprint() {
        presenterScope.launch {
            editKeyData.sshKeyDBModel?.let { model ->
                viewState.showFingerprintDialog(label, model.publicKey)
            }
        }
    }

    /**
     * Stops with IllegalStateException when there is no model instead of sending a made-up id to
     * the editor.
     */
    private fun readKeyId(): Long =
        editKeyData.sshKeyDBModel?.idInDatabase ?: throw IllegalStateException()

    /**
     * Skips a missing id and an id of 0; any other id is narrowed to Int for syncKeyById.
     */
    private suspend fun syncSshKey() {
        val id = editKeyData.sshKeyDBModel?.idInDatabase
        if (id != null && id != 0L) {
            sshKeyInteractor.syncKeyById(id.toInt(), true, true)
        }
    }

    fun hideDialog() {
        presenterScope.launch { viewState.dismissDialog() }
    }

    fun showSaveProgress() {
        presenterScope.launch {
            analytics.logSaveLoading(true)
            viewState.setHeader(isNewKey, label, null)
        }
    }

    fun showCancel() {
        presenterScope.launch { viewState.setCancelState() }
    }

    /**
     * Builds a model that holds only the current public key, or empty text when there is no model,
     * and writes it to the Uri.
     */
    fun importUri(uri: Uri) {
        presenterScope.launch {
            val model = SshKeyDBModel("", "", "", editKeyData.sshKeyDBModel?.publicKey ?: "")
            // A failed write shows the error dialog; success is not reported to the view.
            certificateImporter.exportKey(model, uri, object : KeyExporter.ExportCallback {
                override fun onError() { showErrorDialog() }
                override fun onSuccess() {}
            })
        }
    }

    /**
     * Hides the key section only when the access level name is exactly "Invisible"; every other
     * name shows it.
     */
    private fun updateSshKeyVisibility() {
        viewState.setSshKeyVisible(VaultAccessLevel.Companion.accessLevelName() != "Invisible")
    }

    fun logPublicKey() {
        presenterScope.launch {
            clipboardHelper.copyToClipboard("public key", editKeyData.sshKeyDBModel?.publicKey ?: "")
        }
    }

    /**
     * Logs a certificate reset every time, then shows the done state when notEmpty is false and
     * the cancel state when it is true.
     */
    fun setCertificateState(notEmpty: Boolean) {
        presenterScope.launch {
            analytics.logCertificateReset(
                KeyActionsContract.KeyType.SSH_CERTIFICATE,
                KeyActionsContract.Screen.EDIT_KEY_SCREEN
            )
            if (!notEmpty) viewState.setDoneState() else viewState.setCancelState()
        }
    }

    /**
     * Moxy calls this once, on the first view attach. With no model, only the empty state is shown
     * and the key is not synced. Otherwise the fields are filled before any view call, because
     * updateCertificateInfo, saveKey and the copy actions read them later.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            analytics.logScreenOpened()
            val model = editKeyData.sshKeyDBModel
            if (model == null) {
                viewState.showEmptyState()
            } else {
                label = model.label
                publicKey = model.publicKey
                certificate = editKeyData.certificate
                viewState.showKeyDetails(model.label, model.publicKey, model.dateTime, isSyncDisabled)
                if (certificate.isEmpty()) {
                    viewState.setEmptyCertificate(true)
                } else {
                    viewState.setCertificateText(certificate)
                    viewState.setCertificateEditable(true, isSyncDisabled)
                    viewState.setEmptyCertificate(false)
                    // Runs after certificate is assigned above, so the expiry and validity match
                    // the stored certificate.
                    updateCertificateInfo()
                }
                // Called inside the launched coroutine, because syncSshKey is a suspend function.
                syncSshKey()
                updateSshKeyVisibility()
            }
        }
    }

    /**
     * Changes only the field; the header keeps the old label until setHeader is called again by
     * showKeyInfo or showSaveProgress.
     */
    fun setLabelFromAlias(alias: String) {
        presenterScope.launch {
            label = if (!TextUtils.isEmpty(alias)) alias else "Biometric Key"
        }
    }

    fun showNoKey() {
        presenterScope.launch { viewState.showEmptyState() }
    }

    fun showLoadError() {
        presenterScope.launch { viewState.displayLoadError() }
    }

    /**
     * Copies whatever the field holds at this moment, which is empty text after resetCertificate.
     */
    fun sendCertificateLog() {
        presenterScope.launch { clipboardHelper.copyToClipboard("certificate", certificate) }
    }

    fun updateAccess() {
        presenterScope.launch { viewState.setSyncDisabled(isSyncDisabled) }
    }

    fun showQuestion() {
        presenterScope.launch { viewState.showQuestionDialog() }
    }

    fun hideProgress() {
        presenterScope.launch { viewState.setLoading(false) }
    }

    /**
     * Despite its name, this deletes the key with the current model's id; when the editor reports
     * success through onKeyDeleted, the screen switches to its empty state.
     */
    fun updateKey() {
        presenterScope.launch { biometricKeyInteractor.deleteKey(readKeyId()) }
    }

    /**
     * Clears only the local field and the view; the stored certificate changes only when saveKey
     * passes the empty field on.
     */
    fun resetCertificate() {
        presenterScope.launch {
            certificate = ""
            viewState.setCertificateEditable(false, isSyncDisabled)
            viewState.setEmptyCertificate(true)
            viewState.setCertificateText(certificate)
        }
    }

    /**
     * Shows the remove prompt when the last loaded list had no HostItem, and the reset prompt
     * otherwise, including after resetCertificate.
     */
    fun showConfirm() {
        presenterScope.launch {
            if (!hasCertificate) viewState.showRemoveConfirm()
            else viewState.showResetConfirm()
        }
    }

    fun showLoading() {
        presenterScope.launch { viewState.setLoading(true) }
    }
}
