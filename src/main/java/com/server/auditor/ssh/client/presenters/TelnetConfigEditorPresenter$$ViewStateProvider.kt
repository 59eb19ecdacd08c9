/*
 * Gives Moxy a new TelnetConfigEditorViewState, which implements TelnetConfigEditorView by sending
 * each call as a tagged lambda through state or once. TelnetConfigEditorPresenter drives it:
 * refreshIdentityViews calls the mode, visibility, hint, inherited-label and icon setters
 * together, applyAvailability calls the four enabled setters, and the click handlers send the once
 * commands.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.TelnetConfigEditorView
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import vaultflow.VaultFlowData

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `TelnetConfigEditorPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = TelnetConfigEditorViewState()
}

class TelnetConfigEditorViewState : CommandViewState<TelnetConfigEditorView>(), TelnetConfigEditorView {
    /**
     * Enabled and disabled share the tag "editing"; every other tag here matches its method name.
     */
    override fun onEditingEnabled() = state("editing") { it.onEditingEnabled() }
    override fun onEditingDisabled() = state("editing") { it.onEditingDisabled() }
    override fun requestUnlock() = once("requestUnlock") { it.requestUnlock() }
    /**
     * The presenter sends the current keychain identity's id, or null, with true from the attach
     * paths, and null with false from the multikey and key buttons.
     */
    override fun onIdentityChanged(identityId: Long?, needSelectCharset: Boolean) = once("onIdentityChanged") { it.onIdentityChanged(identityId, needSelectCharset) }
    /**
     * From the credentials mode selector the presenter passes true as the second argument.
     */
    override fun onVaultSelected(vault: VaultFlowData, backup: Boolean) = once("onVaultSelected") { it.onVaultSelected(vault, backup) }
    override fun setCredentialsModeSelected(credentialsMode: IdentityEditorLayout.IdentityMode) = state("setCredentialsModeSelected") { it.setCredentialsModeSelected(credentialsMode) }
    /**
     * Receives the raw credentials mode string, such as "no_credentials_sharing", as the presenter
     * stores it.
     */
    override fun setCredentialsModeText(alias: String) = state("setCredentialsModeText") { it.setCredentialsModeText(alias) }
    override fun setIdentityVisible(visible: Boolean) = state("setIdentityVisible") { it.setIdentityVisible(visible) }
    override fun setAuthVisible(visible: Boolean) = state("setAuthVisible") { it.setAuthVisible(visible) }
    override fun setKeyVisible(visible: Boolean) = state("setKeyVisible") { it.setKeyVisible(visible) }
    override fun setIdentityIcon(icon: IdentityEditorLayout.AuthTypeIconState, enable: Boolean) = state("setIdentityIcon") { it.setIdentityIcon(icon, enable) }
    override fun setIdentityHint(hint: String?) = state("setIdentityHint") { it.setIdentityHint(hint) }
    override fun showUsernameHint(hint: String?) = state("showUsernameHint") { it.showUsernameHint(hint) }
    override fun showPasswordHint(hint: String?) = state("showPasswordHint") { it.showPasswordHint(hint) }
    /**
     * The three inherited setters get the group title; the presenter passes an empty string, never
     * null, when there is no group or no title.
     */
    override fun showInheritedUsername(identityName: String) = state("showInheritedUsername") { it.showInheritedUsername(identityName) }
    override fun showInheritedPassword(identityName: String) = state("showInheritedPassword") { it.showInheritedPassword(identityName) }
    override fun showInheritedKey(identityName: String) = state("showInheritedKey") { it.showInheritedKey(identityName) }
    override fun setIdentityHasKey(hasKey: Boolean) = state("setIdentityHasKey") { it.setIdentityHasKey(hasKey) }
    override fun setKeyHint(hint: String?) = state("setKeyHint") { it.setKeyHint(hint) }
    override fun setPasswordText(passwordText: String?) = state("setPasswordText") { it.setPasswordText(passwordText) }
    override fun setUsername(username: String?) = state("setUsername") { it.setUsername(username) }
    /**
     * Username and password follow the presenter's primary flag, auth and key its secondary flag.
     */
    override fun setUsernameEnabled(enabled: Boolean) = state("setUsernameEnabled") { it.setUsernameEnabled(enabled) }
    override fun setPasswordEnabled(enabled: Boolean) = state("setPasswordEnabled") { it.setPasswordEnabled(enabled) }
    override fun setAuthEnabled(enabled: Boolean) = state("setAuthEnabled") { it.setAuthEnabled(enabled) }
    override fun setKeyEnabled(enabled: Boolean) = state("setKeyEnabled") { it.setKeyEnabled(enabled) }
    /**
     * Besides unlock, identity and vault, the charset and colour scheme selectors are the only
     * commands here sent through once.
     */
    override fun showCharsetSelector() = once("showCharsetSelector") { it.showCharsetSelector() }
    override fun showColorSchemeSelector() = once("showColorSchemeSelector") { it.showColorSchemeSelector() }
    override fun setPasswordRevealed(revealed: Boolean) = state("setPasswordRevealed") { it.setPasswordRevealed(revealed) }
}
