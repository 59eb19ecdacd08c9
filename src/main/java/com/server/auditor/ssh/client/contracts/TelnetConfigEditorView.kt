package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import vaultflow.VaultFlowData

/**
 * The Telnet part of the host or group editor: its credentials rows (own values, or the hints the
 * group gives), the keychain picker, the charset and colour scheme pickers.
 */
interface TelnetConfigEditorView : ConfigEditorView {
    /** Opens the keychain picker; the id is the identity picked now (null for none). */
    fun onIdentityChanged(identityId: Long?, needSelectCharset: Boolean)
    fun onVaultSelected(vault: VaultFlowData, backup: Boolean)
    fun setCredentialsModeSelected(credentialsMode: IdentityEditorLayout.IdentityMode)
    fun setCredentialsModeText(alias: String)
    fun setIdentityVisible(visible: Boolean)
    fun setAuthVisible(visible: Boolean)
    fun setKeyVisible(visible: Boolean)
    fun setIdentityIcon(icon: IdentityEditorLayout.AuthTypeIconState, enable: Boolean)
    fun setIdentityHint(hint: String?)
    fun showUsernameHint(hint: String?)
    fun showPasswordHint(hint: String?)
    fun showInheritedUsername(identityName: String)
    fun showInheritedPassword(identityName: String)
    fun showInheritedKey(identityName: String)
    fun setIdentityHasKey(hasKey: Boolean)
    fun setKeyHint(hint: String?)
    fun setPasswordText(passwordText: String?)
    fun setUsername(username: String?)
    fun setUsernameEnabled(enabled: Boolean)
    fun setPasswordEnabled(enabled: Boolean)
    fun setAuthEnabled(enabled: Boolean)
    fun setKeyEnabled(enabled: Boolean)
    fun showCharsetSelector()
    fun showColorSchemeSelector()
    fun setPasswordRevealed(revealed: Boolean)
}
