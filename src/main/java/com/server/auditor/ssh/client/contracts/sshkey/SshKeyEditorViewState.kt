/*
 * Records each SshKeyEditorView call as a named command, then passes it on. Calls that set what a
 * field or panel holds go through state. Menus, dialogs, messages, save and validation requests,
 * sheets and navigation go through once. Every override forwards its arguments unchanged to the
 * lambda, and each command name equals its method name, so no two methods share a command.
 */
package com.server.auditor.ssh.client.contracts.sshkey

import com.server.auditor.ssh.client.contracts.CommandViewState
import app.db.lastconnection.VaultEntity
import app.selection.HostGroupSelection
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.DisplayModel
import com.server.auditor.ssh.client.navigation.sshkey.TypedEntityToShareIdentifier
import keytypes.KeyType

/**
 * Moxy view state for SshKeyEditorView: each call is recorded, then forwarded to the attached
 * views. Field contents keep their newest call per command; menus, dialogs and navigation run once.
 */
class SshKeyEditorViewState : CommandViewState<SshKeyEditorView>(), SshKeyEditorView {

    /**
     * The key may be null and is forwarded as is.
     */
    override fun showShareKeySheet(key: String?) =
        once("showShareKeySheet") { it.showShareKeySheet(key) }

    /**
     * The icon and the editor title (updateEditorTitle) are separate state commands, although both
     * are driven by the same KeyType.
     */
    override fun updateKeyIcon(sshKeyType: KeyType) =
        state("updateKeyIcon") { it.updateKeyIcon(sshKeyType) }

    /**
     * The initial vault and selectVault are two separate state commands. A null vault id is passed
     * through unchanged.
     */
    override fun setInitialVault(vaultId: Long?) =
        state("setInitialVault") { it.setInitialVault(vaultId) }

    override fun updateEditorTitle(sshKeyType: KeyType) =
        state("updateEditorTitle") { it.updateEditorTitle(sshKeyType) }

    /**
     * Carries the raw private key text together with whether a passphrase must be entered before
     * the key can be read.
     */
    override fun showKeySelectionDialog(privateKey: String, needEnterPassphrase: Boolean) =
        once("showKeySelectionDialog") { it.showKeySelectionDialog(privateKey, needEnterPassphrase) }

    override fun navigateToPrivateKeyDialog(key: String) =
        once("navigateToPrivateKeyDialog") { it.navigateToPrivateKeyDialog(key) }

    override fun setKeyType(type: String) =
        state("setKeyType") { it.setKeyType(type) }

    /**
     * Goes through once even though it carries an editable flag, a title and a key id, so showing
     * details is treated as an action rather than held content.
     */
    override fun showKeyDetails(isEditable: Boolean, title: String, keyId: Long?) =
        once("showKeyDetails") { it.showKeyDetails(isEditable, title, keyId) }

    /**
     * Only the button's visibility is state. The menu it opens, showMoreActionsMenu, is a once
     * command that receives its own hasDelete flag.
     */
    override fun setMoreButtonVisible(hasDelete: Boolean) =
        state("setMoreButtonVisible") { it.setMoreButtonVisible(hasDelete) }

    override fun setSaveButtonVisible(shouldShowKeyChooser: Boolean) =
        state("setSaveButtonVisible") { it.setSaveButtonVisible(shouldShowKeyChooser) }

    override fun showMoreActionsMenu(hasDelete: Boolean) =
        once("showMoreActionsMenu") { it.showMoreActionsMenu(hasDelete) }

    override fun clearFocusAndHideKeyboard() =
        once("clearFocusAndHideKeyboard") { it.clearFocusAndHideKeyboard() }

    override fun finishWithKey(keyId: Long) =
        once("finishWithKey") { it.finishWithKey(keyId) }

    override fun setPublicKeyVisible(visible: Boolean) =
        state("setPublicKeyVisible") { it.setPublicKeyVisible(visible) }

    /**
     * There are two confirmations, one of them cancelable, and each is its own once command.
     */
    override fun showCancelableConfirmation() =
        once("showCancelableConfirmation") { it.showCancelableConfirmation() }

    override fun showConfirmation() =
        once("showConfirmation") { it.showConfirmation() }

    /**
     * This error, showIncorrectPassphraseError and both save-to-file results all go through once,
     * so they are messages, not screen state.
     */
    override fun showPrivateKeyNotAttachedError() =
        once("showPrivateKeyNotAttachedError") { it.showPrivateKeyNotAttachedError() }

    /**
     * The two flags are independent, so four menu shapes are possible; for example, delete can be
     * shown while replace is hidden.
     */
    override fun showCertificateMenu(shouldShowDeleteCertificate: Boolean, shouldShowReplaceCertificate: Boolean) =
        once("showCertificateMenu") { it.showCertificateMenu(shouldShowDeleteCertificate, shouldShowReplaceCertificate) }

    override fun showPrivateKeyMenu() =
        once("showPrivateKeyMenu") { it.showPrivateKeyMenu() }

    override fun showPublicKeyMenu() =
        once("showPublicKeyMenu") { it.showPublicKeyMenu() }

    override fun showPassphraseMenu(hasDelete: Boolean) =
        once("showPassphraseMenu") { it.showPassphraseMenu(hasDelete) }

    /**
     * The placeholder, the private key and the name are three separate state commands, so each
     * text field's content is recorded on its own.
     */
    override fun setKeyNamePlaceholder(placeholder: String) =
        state("setKeyNamePlaceholder") { it.setKeyNamePlaceholder(placeholder) }

    override fun setPrivateKey(privateKey: String) =
        state("setPrivateKey") { it.setPrivateKey(privateKey) }

    override fun setKeyName(keyName: String) =
        state("setKeyName") { it.setKeyName(keyName) }

    /**
     * initViews takes two visibility flags at set-up. The later visibility setters are separate
     * commands with their own names.
     */
    override fun initViews(changePasswordAndPrivateKeyVisibility: Boolean, certificateVisibility: Boolean) =
        state("initViews") { it.initViews(changePasswordAndPrivateKeyVisibility, certificateVisibility) }

    override fun setAddCertificateButtonVisible(hasCertificate: Boolean) =
        state("setAddCertificateButtonVisible") { it.setAddCertificateButtonVisible(hasCertificate) }

    override fun setAddPrivateKeyButtonVisible(hasPrivateKey: Boolean) =
        state("setAddPrivateKeyButtonVisible") { it.setAddPrivateKeyButtonVisible(hasPrivateKey) }

    override fun showHostSelector(hostId: Long?) =
        once("showHostSelector") { it.showHostSelector(hostId) }

    override fun showSaveToFileFailed() =
        once("showSaveToFileFailed") { it.showSaveToFileFailed() }

    override fun showSavedToFile() =
        once("showSavedToFile") { it.showSavedToFile() }

    /**
     * resetPassphrase, showValidatedPassphrase and setPassphrase are three distinct state
     * commands, although all three concern the passphrase field.
     */
    override fun resetPassphrase() =
        state("resetPassphrase") { it.resetPassphrase() }

    override fun showValidatedPassphrase(passphrase: String) =
        state("showValidatedPassphrase") { it.showValidatedPassphrase(passphrase) }

    override fun setPassphrase(passphrase: String) =
        state("setPassphrase") { it.setPassphrase(passphrase) }

    override fun openCertificateChooser() =
        once("openCertificateChooser") { it.openCertificateChooser() }

    override fun updateCertificateTime(sshKeyId: Long?) =
        state("updateCertificateTime") { it.updateCertificateTime(sshKeyId) }

    /**
     * Save and validation are asked of the screen as once commands, so the screen carries them out
     * when told.
     */
    override fun requestKeySave() =
        once("requestKeySave") { it.requestKeySave() }

    override fun requestKeyValidation() =
        once("requestKeyValidation") { it.requestKeyValidation() }

    override fun dismissVaultSelector() =
        once("dismissVaultSelector") { it.dismissVaultSelector() }

    /**
     * Opens the selector with the current vault id and an enforced flag. Three other once calls
     * (dismissVaultSelector, closeVaultSelectorDialog and hideVaultSelectorDialog) take it down.
     */
    override fun showVaultSelectorSheet(vaultId: Long?, isEnforced: Boolean) =
        once("showVaultSelectorSheet") { it.showVaultSelectorSheet(vaultId, isEnforced) }

    override fun closeVaultSelectorDialog() =
        once("closeVaultSelectorDialog") { it.closeVaultSelectorDialog() }

    override fun startVaultFlow(vaultFlowData: HostGroupSelection) =
        once("startVaultFlow") { it.startVaultFlow(vaultFlowData) }

    override fun selectVault(sshKeyId: Long?) =
        state("selectVault") { it.selectVault(sshKeyId) }

    override fun cancelAndClose() =
        once("cancelAndClose") { it.cancelAndClose() }

    /**
     * The attached containers list, its panel's visibility and its expanded state
     * (setAttachedListExpanded) are three separate state commands.
     */
    override fun setAttachedContainers(model: List<DisplayModel>) =
        state("setAttachedContainers") { it.setAttachedContainers(model) }

    override fun setAttachedToPanelVisible(visible: Boolean) =
        state("setAttachedToPanelVisible") { it.setAttachedToPanelVisible(visible) }

    override fun showOnboarding() =
        once("showOnboarding") { it.showOnboarding() }

    override fun setPassphraseLayoutVisible(visible: Boolean) =
        state("setPassphraseLayoutVisible") { it.setPassphraseLayoutVisible(visible) }

    override fun navigateToHostSelector(sshKeyDBModel: SshKeyDBModel) =
        once("navigateToHostSelector") { it.navigateToHostSelector(sshKeyDBModel) }

    override fun startTalmeLioSetup(typedEntityToShareIdentifiers: List<TypedEntityToShareIdentifier>, analyticsFunnelId: String) =
        once("startTalmeLioSetup") { it.startTalmeLioSetup(typedEntityToShareIdentifiers, analyticsFunnelId) }

    /**
     * The reveal and conceal calls for the public key, private key, certificate and passphrase are
     * each split into two state commands with different names.
     */
    override fun concealPublicKey() =
        state("concealPublicKey") { it.concealPublicKey() }

    override fun revealPublicKey() =
        state("revealPublicKey") { it.revealPublicKey() }

    override fun setPublicKey(publicKey: String) =
        state("setPublicKey") { it.setPublicKey(publicKey) }

    override fun setCertificate(certificate: String) =
        state("setCertificate") { it.setCertificate(certificate) }

    override fun revealCertificate() =
        state("revealCertificate") { it.revealCertificate() }

    override fun setPrivateKeyItemVisible(hasCertificate: Boolean) =
        state("setPrivateKeyItemVisible") { it.setPrivateKeyItemVisible(hasCertificate) }

    override fun revealPrivateKey() =
        state("revealPrivateKey") { it.revealPrivateKey() }

    override fun concealPrivateKey() =
        state("concealPrivateKey") { it.concealPrivateKey() }

    override fun setSshKeyPanelVisible(hasPrivateKey: Boolean) =
        state("setSshKeyPanelVisible") { it.setSshKeyPanelVisible(hasPrivateKey) }

    /**
     * This flag is recorded apart from updateKeyIcon, so both commands are kept.
     */
    override fun setUnknownKeyIcon(unknownType: Boolean) =
        state("setUnknownKeyIcon") { it.setUnknownKeyIcon(unknownType) }

    /**
     * The panel's visibility and its upgrade flag travel together in one state command.
     */
    override fun updateCertificatePanel(isVisible: Boolean, isUpgradeRequired: Boolean) =
        state("updateCertificatePanel") { it.updateCertificatePanel(isVisible, isUpgradeRequired) }

    override fun concealPassphrase() =
        state("concealPassphrase") { it.concealPassphrase() }

    override fun revealPassphrase() =
        state("revealPassphrase") { it.revealPassphrase() }

    /**
     * Emailing the key, like exportPublicKey with its title, passes the key text in a once
     * command, as an action rather than content.
     */
    override fun sendKeyByEmail(publicKey: String) =
        once("sendKeyByEmail") { it.sendKeyByEmail(publicKey) }

    override fun navigateToCertificateDialog(certificate: String) =
        once("navigateToCertificateDialog") { it.navigateToCertificateDialog(certificate) }

    override fun concealCertificate() =
        state("concealCertificate") { it.concealCertificate() }

    override fun showIncorrectPassphraseError() =
        once("showIncorrectPassphraseError") { it.showIncorrectPassphraseError() }

    override fun exportPublicKey(title: String, publicKey: String) =
        once("exportPublicKey") { it.exportPublicKey(title, publicKey) }

    override fun showAddCertificateActions() =
        once("showAddCertificateActions") { it.showAddCertificateActions() }

    override fun setAttachedListExpanded(isOpen: Boolean) =
        state("setAttachedListExpanded") { it.setAttachedListExpanded(isOpen) }

    override fun showPassphraseValidationProgress() =
        once("showPassphraseValidationProgress") { it.showPassphraseValidationProgress() }

    override fun hideVaultSelectorDialog() =
        once("hideVaultSelectorDialog") { it.hideVaultSelectorDialog() }

    override fun openKeyChooser() =
        once("openKeyChooser") { it.openKeyChooser() }

    override fun showAddSshKeyActions() =
        once("showAddSshKeyActions") { it.showAddSshKeyActions() }

    /**
     * Holds the enforced flag and the vault list as one state command. Opening the sheet is the
     * separate once call showVaultSelectorSheet.
     */
    override fun setupVaultSelector(isEnforced: Boolean, list: List<VaultEntity>) =
        state("setupVaultSelector") { it.setupVaultSelector(isEnforced, list) }
}
