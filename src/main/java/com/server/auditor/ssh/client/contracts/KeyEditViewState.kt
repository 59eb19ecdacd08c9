/*
 * Maps each KeyEditView call to the state or once helper of CommandViewState, keyed by a tag that
 * is mostly the method's own name. Calls that describe the screen, such as the key name, path,
 * flags, loading and button state, go through state. The edited key, the key details, the key
 * picker and the result listener go through once.
 */
package com.server.auditor.ssh.client.contracts

import com.server.auditor.ssh.client.help.HelpItem
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import com.server.auditor.ssh.client.widget.ProgressButton

/**
 * Moxy view state for KeyEditView (the FIDO2 key generator): screen state keeps its newest call
 * per command; messages, the security key prompt and leaving the screen run once.
 */
class KeyEditViewState : CommandViewState<KeyEditView>(), KeyEditView {

    override fun showKeyName(name: String) = state("showKeyName") { it.showKeyName(name) }

    override fun setKeyEnabled(enabled: Boolean) = state("setKeyEnabled") { it.setKeyEnabled(enabled) }

    /**
     * Goes through once, so a view attaching later does not get the edited key shown again.
     */
    override fun showEditedKey(keyData: EditKeyData, title: String) = once("showEditedKey") { it.showEditedKey(keyData, title) }

    /**
     * Recorded under the tag passphraseShown, the same tag that showKeyError uses, rather than
     * under its own name.
     */
    override fun closeKeyEditor() = state("passphraseShown") { it.closeKeyEditor() }

    override fun showKeyError() = state("passphraseShown") { it.showKeyError() }

    override fun showKeyPath(path: String) = state("showKeyPath") { it.showKeyPath(path) }

    override fun showKeyDetails(details: String, extra: String) = once("showKeyDetails") { it.showKeyDetails(details, extra) }

    override fun showKeyPicker() = once("showKeyPicker") { it.showKeyPicker() }

    override fun setKeyGenerated(hasAccess: Boolean) = state("setKeyGenerated") { it.setKeyGenerated(hasAccess) }

    override fun setKeyVisible(visible: Boolean) = state("setKeyVisible") { it.setKeyVisible(visible) }

    override fun setKeySaveEnabled(inputNotEmpty: Boolean) = state("setKeySaveEnabled") { it.setKeySaveEnabled(inputNotEmpty) }

    override fun setKeyDeleteEnabled(editorMode: Boolean) = state("setKeyDeleteEnabled") { it.setKeyDeleteEnabled(editorMode) }

    /**
     * The result listener is set through once, so it is not set again on a view that attaches
     * later.
     */
    override fun setKeyResultListener(helpItem: HelpItem) = once("setKeyResultListener") { it.setKeyResultListener(helpItem) }

    override fun setKeyPassphraseVisible(visible: Boolean) = state("setKeyPassphraseVisible") { it.setKeyPassphraseVisible(visible) }

    override fun showKeyLoading() = state("showKeyLoading") { it.showKeyLoading() }

    override fun setKeyPrivate(isPrivate: Boolean) = state("setKeyPrivate") { it.setKeyPrivate(isPrivate) }

    /**
     * The ProgressButton state goes through state, so a view attaching later gets the newest
     * button state.
     */
    override fun setButtonState(buttonState: ProgressButton.ButtonState) = state("setButtonState") { it.setButtonState(buttonState) }
}
