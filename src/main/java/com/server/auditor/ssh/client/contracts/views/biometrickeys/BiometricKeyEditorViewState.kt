/*
 * Implements BiometricKeyEditorView on top of CommandViewState. Each method passes a tag equal to
 * its own name and a lambda that repeats the call on a view, and it picks either state or once.
 * The lambdas capture arguments by reference, so the SshKeyDBModel and the certificate ArrayList
 * that a recorded command applies are the very instances the caller passed, including any changes
 * made to them before it runs.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys

import app.quaviria.ContainerItem
import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.database.models.SshKeyDBModel

/**
 * Moxy view state for BiometricKeyEditorView: screen state keeps its newest call per command;
 * dialogs, texts handed over and leaving the screen run once.
 */
class BiometricKeyEditorViewState : CommandViewState<BiometricKeyEditorView>(), BiometricKeyEditorView {

    /**
     * The four arguments are captured in one command, so they always reach the view together, as
     * they were passed in this call.
     */
    override fun showKeyDetails(label: String, publicKey: String, datetime: String?, isSyncDisabled: Boolean) = state("showKeyDetails") { it.showKeyDetails(label, publicKey, datetime, isSyncDisabled) }

    override fun showKeyModel(model: SshKeyDBModel) = state("showKeyModel") { it.showKeyModel(model) }

    override fun setHeader(isNewKey: Boolean, label: String, subtitle: String?) = state("setHeader") { it.setHeader(isNewKey, label, subtitle) }

    /**
     * showEmptyState goes through once even though it names a screen state, unlike setHeader and
     * showKeyDetails.
     */
    override fun showEmptyState() = once("showEmptyState") { it.showEmptyState() }

    override fun notifyKeyUpdated(id: Int) = once("notifyKeyUpdated") { it.notifyKeyUpdated(id) }

    override fun setCertificateSectionVisible(isVisible: Boolean) = state("setCertificateSectionVisible") { it.setCertificateSectionVisible(isVisible) }

    /**
     * The ArrayList is held by reference, so if the caller changes it after this call, a later run
     * of the command shows the changed list.
     */
    override fun showCertificates(list: ArrayList<ContainerItem>) = state("showCertificates") { it.showCertificates(list) }

    override fun onCertificateImported() = once("onCertificateImported") { it.onCertificateImported() }

    /**
     * showKeyText goes through once while setCertificateText goes through state, so the two text
     * calls are not recorded the same way.
     */
    override fun showKeyText(text: String) = once("showKeyText") { it.showKeyText(text) }

    override fun setPasswordVisible(isVisible: Boolean) = state("setPasswordVisible") { it.setPasswordVisible(isVisible) }

    override fun setCertificateEditable(isEditable: Boolean, isSyncDisabled: Boolean) = state("setCertificateEditable") { it.setCertificateEditable(isEditable, isSyncDisabled) }

    override fun setEmptyCertificate(isEmpty: Boolean) = state("setEmptyCertificate") { it.setEmptyCertificate(isEmpty) }

    override fun setCertificateText(text: String) = state("setCertificateText") { it.setCertificateText(text) }

    override fun setValidBefore(validBefore: Long?) = state("setValidBefore") { it.setValidBefore(validBefore) }

    override fun setCertificateInvalid(isInvalid: Boolean) = state("setCertificateInvalid") { it.setCertificateInvalid(isInvalid) }

    override fun showErrorDialog() = once("showErrorDialog") { it.showErrorDialog() }

    /**
     * hideLoader and showProgress carry different tags, as do setDoneState and setCancelState, so
     * each is recorded as its own command rather than as one toggled entry.
     */
    override fun hideLoader() = state("hideLoader") { it.hideLoader() }

    override fun showProgress() = state("showProgress") { it.showProgress() }

    override fun setDoneState() = state("setDoneState") { it.setDoneState() }

    override fun setCancelState() = state("setCancelState") { it.setCancelState() }

    /**
     * Every dialog call, and dismissDialog as well, goes through once.
     */
    override fun showPublicKeyDialog(label: String, publicKey: String) = once("showPublicKeyDialog") { it.showPublicKeyDialog(label, publicKey) }

    override fun showFingerprintDialog(label: String, publicKey: String) = once("showFingerprintDialog") { it.showFingerprintDialog(label, publicKey) }

    override fun showHint() = once("showHint") { it.showHint() }

    override fun dismissDialog() = once("dismissDialog") { it.dismissDialog() }

    override fun setSshKeyVisible(isVisible: Boolean) = state("setSshKeyVisible") { it.setSshKeyVisible(isVisible) }

    override fun displayLoadError() = once("displayLoadError") { it.displayLoadError() }

    override fun setSyncDisabled(isSyncDisabled: Boolean) = state("setSyncDisabled") { it.setSyncDisabled(isSyncDisabled) }

    override fun showQuestionDialog() = once("showQuestionDialog") { it.showQuestionDialog() }

    /**
     * setLoading is a third loading call beside hideLoader and showProgress, with its own tag.
     */
    override fun setLoading(isLoading: Boolean) = state("setLoading") { it.setLoading(isLoading) }

    override fun showRemoveConfirm() = once("showRemoveConfirm") { it.showRemoveConfirm() }

    override fun showResetConfirm() = once("showResetConfirm") { it.showResetConfirm() }
}
