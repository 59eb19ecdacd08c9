/*
 * Declares the calls of the key generator screen. Key sizes arrive as an array whose entries may
 * be null, and the rounds and passphrase views are switched on or off. When generation succeeds,
 * the screen opens the key editor with a funnel id.
 */
package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import moxy.MvpView

/** The SSH key generator screen. */
interface GenerateSshKeyView : MvpView {
    fun setupViews()
    fun showKeySizes(sizeArray: Array<Int?>)
    fun setRoundsVisible(isVisible: Boolean)
    fun setPassphraseShown(isShown: Boolean)
    fun setActionsEnabled(isEnabled: Boolean)
    fun showProgress()
    fun hideProgress()
    fun navigateToEditKey(editKeyData: EditKeyData, funnelId: String)
    fun finishScreen()
}
