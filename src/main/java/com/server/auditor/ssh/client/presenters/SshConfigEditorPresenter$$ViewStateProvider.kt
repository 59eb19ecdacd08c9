/*
 * Gives Moxy the view state for the identity editor. IdentityEditorViewState implements
 * IdentityEditorView by wrapping each call in a lambda on the view that closes over the call's
 * arguments, and sending it under a string tag through the state or once helper of
 * CommandViewState. Every setter except setSelectionChecked goes through state; pickers, dialogs
 * and screen openers go through once.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.contracts.CommandViewState
import com.server.auditor.ssh.client.contracts.IdentityEditorView
import com.server.auditor.ssh.client.models.proxy.Proxy
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import vaultflow.VaultFlowData

// Moxy finds this provider by the presenter's class name plus "$$ViewStateProvider".
class `SshConfigEditorPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * The provider for SshConfigEditorPresenter returns this identity editor view state, a new
     * instance on each call.
     */
    override fun getViewState(): MvpViewState<out MvpView> = IdentityEditorViewState()
}

class IdentityEditorViewState : CommandViewState<IdentityEditorView>(), IdentityEditorView {
    /**
     * Enabled and disabled share the tag "editing"; every other command in this class is tagged
     * with its own method name.
     */
    override fun onEditingEnabled() = state("editing") { it.onEditingEnabled() }
    override fun onEditingDisabled() = state("editing") { it.onEditingDisabled() }
    /**
     * Commands sent through once: requestUnlock, the key, identity and SSH key pickers,
     * showIdentityDeleted, setSelectionChecked, showStartupSnippet, showProxy, the three open
     * methods and showEnvironmentVariableEditor.
     */
    override fun requestUnlock() = once("requestUnlock") { it.requestUnlock() }
    override fun showKeyPicker() = once("showKeyPicker") { it.showKeyPicker() }
    /**
     * The deleted identity's id may be null and reaches the view as given.
     */
    override fun showIdentityDeleted(identityId: Long?) = once("showIdentityDeleted") { it.showIdentityDeleted(identityId) }
    override fun setLoading(loading: Boolean) = state("setLoading") { it.setLoading(loading) }
    override fun setLoadingVisible(value: Boolean) = state("setLoadingVisible") { it.setLoadingVisible(value) }
    /**
     * Title, password and passphrase take nullable strings; null reaches the view unchanged.
     */
    override fun setIdentityTitle(title: String?) = state("setIdentityTitle") { it.setIdentityTitle(title) }
    override fun setPasswordText(password: String?) = state("setPasswordText") { it.setPasswordText(password) }
    override fun setPassphraseText(passphrase: String?) = state("setPassphraseText") { it.setPassphraseText(passphrase) }
    /**
     * setKeyPrivateVisible carries a nullable group title string rather than a Boolean.
     */
    override fun setKeyPrivateVisible(groupTitle: String?) = state("setKeyPrivateVisible") { it.setKeyPrivateVisible(groupTitle) }
    override fun setKeyName(keyName: String?) = state("setKeyName") { it.setKeyName(keyName) }
    override fun setPassphrase(pass: String?) = state("setPassphrase") { it.setPassphrase(pass) }
    override fun setPrivateKey(privateKey: String?) = state("setPrivateKey") { it.setPrivateKey(privateKey) }
    override fun setPublicKey(out: String?) = state("setPublicKey") { it.setPublicKey(out) }
    override fun setAgentChecked(checked: Boolean) = state("setAgentChecked") { it.setAgentChecked(checked) }
    override fun setProxyVisible(visible: Boolean) = state("setProxyVisible") { it.setProxyVisible(visible) }
    override fun setNoneSelected(selected: Boolean) = state("setNoneSelected") { it.setNoneSelected(selected) }
    /**
     * The only set-prefixed command sent through once; the vault data and the none-selection flag
     * travel in a single command.
     */
    override fun setSelectionChecked(checkedProvider: VaultFlowData, hasNoneSelection: Boolean) = once("setSelectionChecked") { it.setSelectionChecked(checkedProvider, hasNoneSelection) }
    /**
     * The manual flag travels with both the auth type and the icon state, so the view gets each
     * pair in one command.
     */
    override fun setAuthType(authType: IdentityEditorLayout.AuthTypeState, manual: Boolean) = state("setAuthType") { it.setAuthType(authType, manual) }
    override fun setAuthTypeIcon(keyType: IdentityEditorLayout.AuthTypeIconState, manual: Boolean) = state("setAuthTypeIcon") { it.setAuthTypeIcon(keyType, manual) }
    override fun setLabel(label: String?) = state("setLabel") { it.setLabel(label) }
    override fun setNote(note: String?) = state("setNote") { it.setNote(note) }
    override fun showIdentityPicker(proxyId: Long?, newIdentity: Boolean) = once("showIdentityPicker") { it.showIdentityPicker(proxyId, newIdentity) }
    override fun setPasswordVisible(value: Boolean) = state("setPasswordVisible") { it.setPasswordVisible(value) }
    override fun setKeySectionVisible(value: Boolean) = state("setKeySectionVisible") { it.setKeySectionVisible(value) }
    override fun setSshAgentVisible(hasAgent: Boolean) = state("setSshAgentVisible") { it.setSshAgentVisible(hasAgent) }
    override fun showSshKeyPicker(identityId: Long?, newIdentity: Boolean) = once("showSshKeyPicker") { it.showSshKeyPicker(identityId, newIdentity) }
    override fun setCheckboxChecked(value: Boolean) = state("setCheckboxChecked") { it.setCheckboxChecked(value) }
    override fun setDeleteVisible(value: Boolean) = state("setDeleteVisible") { it.setDeleteVisible(value) }
    override fun setIdentitySectionVisible(b: Boolean) = state("setIdentitySectionVisible") { it.setIdentitySectionVisible(b) }
    override fun setTitleVisible(b: Boolean) = state("setTitleVisible") { it.setTitleVisible(b) }
    /**
     * showIdentityId goes through state, unlike every other show command in this class.
     */
    override fun showIdentityId(identityId: Long?) = state("showIdentityId") { it.showIdentityId(identityId) }
    override fun showStartupSnippet(proxyId: Long?) = once("showStartupSnippet") { it.showStartupSnippet(proxyId) }
    override fun setIdentityMode(proxy: IdentityEditorLayout.IdentityMode) = state("setIdentityMode") { it.setIdentityMode(proxy) }
    /**
     * A nullable Proxy and its nullable id are forwarded together in one command.
     */
    override fun showProxy(cursor: Proxy?, proxyId: Long?) = once("showProxy") { it.showProxy(cursor, proxyId) }
    override fun openCharsetPicker() = once("openCharsetPicker") { it.openCharsetPicker() }
    override fun openColorSchemePicker() = once("openColorSchemePicker") { it.openColorSchemePicker() }
    override fun openCreateVariableScreen() = once("openCreateVariableScreen") { it.openCreateVariableScreen() }
    override fun setHost(host: String?) = state("setHost") { it.setHost(host) }
    override fun setPort(port: String?) = state("setPort") { it.setPort(port) }
    /**
     * The port string and the Int length are forwarded as given.
     */
    override fun showEnvironmentVariableEditor(port: String?, length: Int) = once("showEnvironmentVariableEditor") { it.showEnvironmentVariableEditor(port, length) }
    /**
     * The host chain is set as a whole, as one list of string pairs.
     */
    override fun setHostChainList(proxies: List<Pair<String, String>>) = state("setHostChainList") { it.setHostChainList(proxies) }
    override fun setCredentialsMode(address: String?) = state("setCredentialsMode") { it.setCredentialsMode(address) }
    override fun setUsername(username: String?) = state("setUsername") { it.setUsername(username) }
}
