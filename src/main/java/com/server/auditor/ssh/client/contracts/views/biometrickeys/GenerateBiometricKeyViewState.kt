/*
 * Implements the biometric key view by passing each call to CommandViewState under a key equal to
 * its method name, along with a lambda that repeats the call on a real view. initViews,
 * setButtonsEnabled and setNotEnrolledVisible go through state. Every other method goes through
 * once, including clearError and resetKeyTitle. Moving a method between state and once therefore
 * changes how its calls are kept.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.database.models.SshKeyDBModel

/**
 * Moxy view state for GenerateBiometricKeyView: screen state keeps its newest call per command;
 * dialogs, links and navigation run once.
 */
class GenerateBiometricKeyViewState : CommandViewState<GenerateBiometricKeyView>(), GenerateBiometricKeyView {

    override fun initViews() = state("initViews") { it.initViews() }

    override fun showProgressDialog() = once("showProgressDialog") { it.showProgressDialog() }

    override fun dismissProgressDialog() = once("dismissProgressDialog") { it.dismissProgressDialog() }

    override fun openNoteLink() = once("openNoteLink") { it.openNoteLink() }

    override fun clearError() = once("clearError") { it.clearError() }

    override fun closeScreen() = once("closeScreen") { it.closeScreen() }

    /**
     * The lambda captures the result code, so the view receives the value given at the time of the
     * call.
     */
    override fun closeScreenWithCode(resultCode: Int) = once("closeScreenWithCode") { it.closeScreenWithCode(resultCode) }

    override fun setButtonsEnabled(isEnabled: Boolean) = state("setButtonsEnabled") { it.setButtonsEnabled(isEnabled) }

    override fun showBiometricNotSupported() = once("showBiometricNotSupported") { it.showBiometricNotSupported() }

    override fun showCannotAuthenticate() = once("showCannotAuthenticate") { it.showCannotAuthenticate() }

    override fun navigateToEditKey(sshKey: SshKeyDBModel) = once("navigateToEditKey") { it.navigateToEditKey(sshKey) }

    override fun setNotEnrolledVisible(visible: Boolean) = state("setNotEnrolledVisible") { it.setNotEnrolledVisible(visible) }

    override fun resetKeyTitle() = once("resetKeyTitle") { it.resetKeyTitle() }
}
