/*
 * Lists the calls a presenter can make on the biometric key screen: the progress dialog, enabling
 * buttons, the error and not-enrolled messages, the note link, resetting the title, closing with
 * or without a result code, and opening a key for editing.
 */
package com.server.auditor.ssh.client.contracts.views.biometrickeys

import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import moxy.MvpView

/** The biometric SSH key generator screen. */
interface GenerateBiometricKeyView : MvpView {
    fun initViews()
    fun showProgressDialog()
    fun dismissProgressDialog()
    fun openNoteLink()
    fun clearError()
    fun closeScreen()
    fun closeScreenWithCode(resultCode: Int)
    fun setButtonsEnabled(isEnabled: Boolean)
    fun showBiometricNotSupported()
    fun showCannotAuthenticate()
    fun navigateToEditKey(sshKey: SshKeyDBModel)
    fun setNotEnrolledVisible(visible: Boolean)
    fun resetKeyTitle()
}
