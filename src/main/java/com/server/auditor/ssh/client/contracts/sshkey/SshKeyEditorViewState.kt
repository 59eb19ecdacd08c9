package com.server.auditor.ssh.client.contracts.sshkey

import app.db.lastconnection.VaultEntity
import app.selection.HostGroupSelection
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.navigation.sshkey.DisplayModel
import com.server.auditor.ssh.client.navigation.sshkey.TypedEntityToShareIdentifier
import keytypes.KeyType
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for SshKeyEditorView: each call is recorded, then forwarded to the attached
 * views. Field contents keep their newest call per command; menus, dialogs and navigation run once.
 */
class SshKeyEditorViewState : MvpViewState<SshKeyEditorView>(), SshKeyEditorView {

    private fun command(
        tag: String,
        strategy: Class<out StateStrategy>,
        call: (SshKeyEditorView) -> Unit
    ) {
        val command = object : ViewCommand<SshKeyEditorView>(tag, strategy) {
            override fun apply(mvpView: SshKeyEditorView) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(call)
        viewCommands.afterApply(command)
    }

    override fun showShareKeySheet(key: String?) =
        command("showShareKeySheet", OneExecutionStateStrategy::class.java) { it.showShareKeySheet(key) }

    override fun updateKeyIcon(sshKeyType: KeyType) =
        command("updateKeyIcon", AddToEndSingleStrategy::class.java) { it.updateKeyIcon(sshKeyType) }

    override fun setInitialVault(vaultId: Long?) =
        command("setInitialVault", AddToEndSingleStrategy::class.java) { it.setInitialVault(vaultId) }

    override fun updateEditorTitle(sshKeyType: KeyType) =
        command("updateEditorTitle", AddToEndSingleStrategy::class.java) { it.updateEditorTitle(sshKeyType) }

    override fun showKeySelectionDialog(privateKey: String, needEnterPassphrase: Boolean) =
        command("showKeySelectionDialog", OneExecutionStateStrategy::class.java) { it.showKeySelectionDialog(privateKey, needEnterPassphrase) }

    override fun navigateToPrivateKeyDialog(key: String) =
        command("navigateToPrivateKeyDialog", OneExecutionStateStrategy::class.java) { it.navigateToPrivateKeyDialog(key) }

    override fun setKeyType(type: String) =
        command("setKeyType", AddToEndSingleStrategy::class.java) { it.setKeyType(type) }

    override fun showKeyDetails(isEditable: Boolean, title: String, keyId: Long?) =
        command("showKeyDetails", OneExecutionStateStrategy::class.java) { it.showKeyDetails(isEditable, title, keyId) }

    override fun setMoreButtonVisible(hasDelete: Boolean) =
        command("setMoreButtonVisible", AddToEndSingleStrategy::class.java) { it.setMoreButtonVisible(hasDelete) }

    override fun setSaveButtonVisible(shouldShowKeyChooser: Boolean) =
        command("setSaveButtonVisible", AddToEndSingleStrategy::class.java) { it.setSaveButtonVisible(shouldShowKeyChooser) }

    override fun showMoreActionsMenu(hasDelete: Boolean) =
        command("showMoreActionsMenu", OneExecutionStateStrategy::class.java) { it.showMoreActionsMenu(hasDelete) }

    override fun clearFocusAndHideKeyboard() =
        command("clearFocusAndHideKeyboard", OneExecutionStateStrategy::class.java) { it.clearFocusAndHideKeyboard() }

    override fun finishWithKey(keyId: Long) =
        command("finishWithKey", OneExecutionStateStrategy::class.java) { it.finishWithKey(keyId) }

    override fun setPublicKeyVisible(visible: Boolean) =
        command("setPublicKeyVisible", AddToEndSingleStrategy::class.java) { it.setPublicKeyVisible(visible) }

    override fun showCancelableConfirmation() =
        command("showCancelableConfirmation", OneExecutionStateStrategy::class.java) { it.showCancelableConfirmation() }

    override fun showConfirmation() =
        command("showConfirmation", OneExecutionStateStrategy::class.java) { it.showConfirmation() }

    override fun showPrivateKeyNotAttachedError() =
        command("showPrivateKeyNotAttachedError", OneExecutionStateStrategy::class.java) { it.showPrivateKeyNotAttachedError() }

    override fun showCertificateMenu(shouldShowDeleteCertificate: Boolean, shouldShowReplaceCertificate: Boolean) =
        command("showCertificateMenu", OneExecutionStateStrategy::class.java) { it.showCertificateMenu(shouldShowDeleteCertificate, shouldShowReplaceCertificate) }

    override fun showPrivateKeyMenu() =
        command("showPrivateKeyMenu", OneExecutionStateStrategy::class.java) { it.showPrivateKeyMenu() }

    override fun showPublicKeyMenu() =
        command("showPublicKeyMenu", OneExecutionStateStrategy::class.java) { it.showPublicKeyMenu() }

    override fun showPassphraseMenu(hasDelete: Boolean) =
        command("showPassphraseMenu", OneExecutionStateStrategy::class.java) { it.showPassphraseMenu(hasDelete) }

    override fun setKeyNamePlaceholder(placeholder: String) =
        command("setKeyNamePlaceholder", AddToEndSingleStrategy::class.java) { it.setKeyNamePlaceholder(placeholder) }

    override fun setPrivateKey(privateKey: String) =
        command("setPrivateKey", AddToEndSingleStrategy::class.java) { it.setPrivateKey(privateKey) }

    override fun setKeyName(keyName: String) =
        command("setKeyName", AddToEndSingleStrategy::class.java) { it.setKeyName(keyName) }

    override fun initViews(changePasswordAndPrivateKeyVisibility: Boolean, certificateVisibility: Boolean) =
        command("initViews", AddToEndSingleStrategy::class.java) { it.initViews(changePasswordAndPrivateKeyVisibility, certificateVisibility) }

    override fun setAddCertificateButtonVisible(hasCertificate: Boolean) =
        command("setAddCertificateButtonVisible", AddToEndSingleStrategy::class.java) { it.setAddCertificateButtonVisible(hasCertificate) }

    override fun setAddPrivateKeyButtonVisible(hasPrivateKey: Boolean) =
        command("setAddPrivateKeyButtonVisible", AddToEndSingleStrategy::class.java) { it.setAddPrivateKeyButtonVisible(hasPrivateKey) }

    override fun showHostSelector(hostId: Long?) =
        command("showHostSelector", OneExecutionStateStrategy::class.java) { it.showHostSelector(hostId) }

    override fun showSaveToFileFailed() =
        command("showSaveToFileFailed", OneExecutionStateStrategy::class.java) { it.showSaveToFileFailed() }

    override fun showSavedToFile() =
        command("showSavedToFile", OneExecutionStateStrategy::class.java) { it.showSavedToFile() }

    override fun resetPassphrase() =
        command("resetPassphrase", AddToEndSingleStrategy::class.java) { it.resetPassphrase() }

    override fun showValidatedPassphrase(passphrase: String) =
        command("showValidatedPassphrase", AddToEndSingleStrategy::class.java) { it.showValidatedPassphrase(passphrase) }

    override fun setPassphrase(passphrase: String) =
        command("setPassphrase", AddToEndSingleStrategy::class.java) { it.setPassphrase(passphrase) }

    override fun openCertificateChooser() =
        command("openCertificateChooser", OneExecutionStateStrategy::class.java) { it.openCertificateChooser() }

    override fun updateCertificateTime(sshKeyId: Long?) =
        command("updateCertificateTime", AddToEndSingleStrategy::class.java) { it.updateCertificateTime(sshKeyId) }

    override fun requestKeySave() =
        command("requestKeySave", OneExecutionStateStrategy::class.java) { it.requestKeySave() }

    override fun requestKeyValidation() =
        command("requestKeyValidation", OneExecutionStateStrategy::class.java) { it.requestKeyValidation() }

    override fun dismissVaultSelector() =
        command("dismissVaultSelector", OneExecutionStateStrategy::class.java) { it.dismissVaultSelector() }

    override fun showVaultSelectorSheet(vaultId: Long?, isEnforced: Boolean) =
        command("showVaultSelectorSheet", OneExecutionStateStrategy::class.java) { it.showVaultSelectorSheet(vaultId, isEnforced) }

    override fun closeVaultSelectorDialog() =
        command("closeVaultSelectorDialog", OneExecutionStateStrategy::class.java) { it.closeVaultSelectorDialog() }

    override fun startVaultFlow(vaultFlowData: HostGroupSelection) =
        command("startVaultFlow", OneExecutionStateStrategy::class.java) { it.startVaultFlow(vaultFlowData) }

    override fun selectVault(sshKeyId: Long?) =
        command("selectVault", AddToEndSingleStrategy::class.java) { it.selectVault(sshKeyId) }

    override fun cancelAndClose() =
        command("cancelAndClose", OneExecutionStateStrategy::class.java) { it.cancelAndClose() }

    override fun setAttachedContainers(model: List<DisplayModel>) =
        command("setAttachedContainers", AddToEndSingleStrategy::class.java) { it.setAttachedContainers(model) }

    override fun setAttachedToPanelVisible(visible: Boolean) =
        command("setAttachedToPanelVisible", AddToEndSingleStrategy::class.java) { it.setAttachedToPanelVisible(visible) }

    override fun showOnboarding() =
        command("showOnboarding", OneExecutionStateStrategy::class.java) { it.showOnboarding() }

    override fun setPassphraseLayoutVisible(visible: Boolean) =
        command("setPassphraseLayoutVisible", AddToEndSingleStrategy::class.java) { it.setPassphraseLayoutVisible(visible) }

    override fun navigateToHostSelector(sshKeyDBModel: SshKeyDBModel) =
        command("navigateToHostSelector", OneExecutionStateStrategy::class.java) { it.navigateToHostSelector(sshKeyDBModel) }

    override fun startTalmeLioSetup(typedEntityToShareIdentifiers: List<TypedEntityToShareIdentifier>, analyticsFunnelId: String) =
        command("startTalmeLioSetup", OneExecutionStateStrategy::class.java) { it.startTalmeLioSetup(typedEntityToShareIdentifiers, analyticsFunnelId) }

    override fun concealPublicKey() =
        command("concealPublicKey", AddToEndSingleStrategy::class.java) { it.concealPublicKey() }

    override fun revealPublicKey() =
        command("revealPublicKey", AddToEndSingleStrategy::class.java) { it.revealPublicKey() }

    override fun setPublicKey(publicKey: String) =
        command("setPublicKey", AddToEndSingleStrategy::class.java) { it.setPublicKey(publicKey) }

    override fun setCertificate(certificate: String) =
        command("setCertificate", AddToEndSingleStrategy::class.java) { it.setCertificate(certificate) }

    override fun revealCertificate() =
        command("revealCertificate", AddToEndSingleStrategy::class.java) { it.revealCertificate() }

    override fun setPrivateKeyItemVisible(hasCertificate: Boolean) =
        command("setPrivateKeyItemVisible", AddToEndSingleStrategy::class.java) { it.setPrivateKeyItemVisible(hasCertificate) }

    override fun revealPrivateKey() =
        command("revealPrivateKey", AddToEndSingleStrategy::class.java) { it.revealPrivateKey() }

    override fun concealPrivateKey() =
        command("concealPrivateKey", AddToEndSingleStrategy::class.java) { it.concealPrivateKey() }

    override fun setSshKeyPanelVisible(hasPrivateKey: Boolean) =
        command("setSshKeyPanelVisible", AddToEndSingleStrategy::class.java) { it.setSshKeyPanelVisible(hasPrivateKey) }

    override fun setUnknownKeyIcon(unknownType: Boolean) =
        command("setUnknownKeyIcon", AddToEndSingleStrategy::class.java) { it.setUnknownKeyIcon(unknownType) }

    override fun updateCertificatePanel(isVisible: Boolean, isUpgradeRequired: Boolean) =
        command("updateCertificatePanel", AddToEndSingleStrategy::class.java) { it.updateCertificatePanel(isVisible, isUpgradeRequired) }

    override fun concealPassphrase() =
        command("concealPassphrase", AddToEndSingleStrategy::class.java) { it.concealPassphrase() }

    override fun revealPassphrase() =
        command("revealPassphrase", AddToEndSingleStrategy::class.java) { it.revealPassphrase() }

    override fun sendKeyByEmail(publicKey: String) =
        command("sendKeyByEmail", OneExecutionStateStrategy::class.java) { it.sendKeyByEmail(publicKey) }

    override fun navigateToCertificateDialog(certificate: String) =
        command("navigateToCertificateDialog", OneExecutionStateStrategy::class.java) { it.navigateToCertificateDialog(certificate) }

    override fun concealCertificate() =
        command("concealCertificate", AddToEndSingleStrategy::class.java) { it.concealCertificate() }

    override fun showIncorrectPassphraseError() =
        command("showIncorrectPassphraseError", OneExecutionStateStrategy::class.java) { it.showIncorrectPassphraseError() }

    override fun exportPublicKey(title: String, publicKey: String) =
        command("exportPublicKey", OneExecutionStateStrategy::class.java) { it.exportPublicKey(title, publicKey) }

    override fun showAddCertificateActions() =
        command("showAddCertificateActions", OneExecutionStateStrategy::class.java) { it.showAddCertificateActions() }

    override fun setAttachedListExpanded(isOpen: Boolean) =
        command("setAttachedListExpanded", AddToEndSingleStrategy::class.java) { it.setAttachedListExpanded(isOpen) }

    override fun showPassphraseValidationProgress() =
        command("showPassphraseValidationProgress", OneExecutionStateStrategy::class.java) { it.showPassphraseValidationProgress() }

    override fun hideVaultSelectorDialog() =
        command("hideVaultSelectorDialog", OneExecutionStateStrategy::class.java) { it.hideVaultSelectorDialog() }

    override fun openKeyChooser() =
        command("openKeyChooser", OneExecutionStateStrategy::class.java) { it.openKeyChooser() }

    override fun showAddSshKeyActions() =
        command("showAddSshKeyActions", OneExecutionStateStrategy::class.java) { it.showAddSshKeyActions() }

    override fun setupVaultSelector(isEnforced: Boolean, list: List<VaultEntity>) =
        command("setupVaultSelector", AddToEndSingleStrategy::class.java) { it.setupVaultSelector(isEnforced, list) }
}
