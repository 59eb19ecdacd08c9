/*
 * Routes choices from the identity options sheet to the editor's presenter: the first option
 * pastes a private key, the third imports one, and each dismisses the sheet before forwarding.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import app.ui.keys.IdentityOptionsFragment

class KeyOptionsListener(
    private val fragment: IdentityOptionsFragment,
    private val screen: SshKeyEditorScreen,
) : IdentityOptionsFragment.IdentityOptionsListener {
    override fun onFirstOption() {
        fragment.dismiss()
        screen.presenter.onPastePrivateKeyClicked()
    }

    /**
     * Empty: the sheet stays open and the presenter is not told.
     */
    override fun onSecondOption() {
    }

    override fun onThirdOption() {
        fragment.dismiss()
        screen.presenter.onImportPrivateKeyClicked()
    }
}
