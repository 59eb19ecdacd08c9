/*
 * Declares the calls the biometric key editor accepts, from key details and the header to
 * certificate fields, dialogs, loading, and the done or cancel states. BiometricKeyEditorViewState
 * implements it to record and forward each call.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys

import app.quaviria.ContainerItem
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import moxy.MvpView

/** The biometric SSH key editor: label, public key, certificate and the hosts using the key. */
interface BiometricKeyEditorView : MvpView {
    /**
     * datetime may be null. isSyncDisabled is passed here and again through setCertificateEditable
     * and setSyncDisabled.
     */
    fun showKeyDetails(label: String, publicKey: String, datetime: String?, isSyncDisabled: Boolean)
    fun showKeyModel(model: SshKeyDBModel)
    fun setHeader(isNewKey: Boolean, label: String, subtitle: String?)
    fun showEmptyState()
    fun notifyKeyUpdated(id: Int)
    fun setCertificateSectionVisible(isVisible: Boolean)
    fun showCertificates(list: ArrayList<ContainerItem>)
    fun onCertificateImported()
    fun showKeyText(text: String)
    fun setPasswordVisible(isVisible: Boolean)
    fun setCertificateEditable(isEditable: Boolean, isSyncDisabled: Boolean)
    fun setEmptyCertificate(isEmpty: Boolean)
    fun setCertificateText(text: String)
    /**
     * validBefore is nullable, unlike the certificate text and the flags around it.
     */
    fun setValidBefore(validBefore: Long?)
    fun setCertificateInvalid(isInvalid: Boolean)
    fun showErrorDialog()
    fun hideLoader()
    fun showProgress()
    fun setDoneState()
    fun setCancelState()
    /**
     * Both key dialogs take the same label and publicKey pair.
     */
    fun showPublicKeyDialog(label: String, publicKey: String)
    fun showFingerprintDialog(label: String, publicKey: String)
    fun showHint()
    fun dismissDialog()
    fun setSshKeyVisible(isVisible: Boolean)
    fun displayLoadError()
    fun setSyncDisabled(isSyncDisabled: Boolean)
    fun showQuestionDialog()
    fun setLoading(isLoading: Boolean)
    fun showRemoveConfirm()
    fun showResetConfirm()
}
