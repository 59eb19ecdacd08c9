/*
 * Drives the SSH key editor screen by holding the key's label, private key, public key, passphrase
 * and certificate as mutable fields and pushing each change to the SshKeyEditorView through
 * viewState. onFirstViewAttach fills those fields from the EditKeyData passed in, choosing a
 * branch by its action string, and later edits arrive as view events, most of which run their body
 * in presenterScope.launch. Writes go through SshKeySyncRepository.createKey, whose returned
 * SshKeyDBModel is copied back into editKeyData by applyKeyModel, so the id seen by later saves is
 * the stored one. Vault moves are handed to CredentialsMover and finish in onMoveResolved, and
 * SshKeyRepository and SshKeyGenerator are given this presenter as their callback. A hash of the
 * five text fields, taken after loading and after a move, lets onBackPressed ask before leaving
 * unsaved edits; the two single-thread dispatchers created here are closed in onDestroy.
 */
package com.server.auditor.ssh.client.presenters.sshkey

import app.analytics.KeyActionsContract.CredentialsMode
import app.analytics.KeyActionsContract.FlowType
import app.analytics.KeyActionsContract.ActionType as KeyActionType
import app.analytics.KeyActionsContract.KeyItemType
import app.analytics.KeyActionsContract.KeychainItemType as KeyObjectType
import app.analytics.KeyActionsContract.ActionCallback as KeySource
import app.analytics.KeyActionsContract.KeychainScreen
import app.analytics.KeyActionsContract.Screen
import app.analytics.KeyActionsContract.SourceVaultType
import app.analytics.KeyActionsContract.VaultActionType as VaultAction
import app.analytics.AvoAnalytics
import android.net.Uri
import android.text.TextUtils
import clipboard.KeyClipboardHelper
import com.valmenex.termius.libtermius.Keygen
import com.valmenex.termius.libtermius.SshKey
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.sshkey.SshKeyEditorView
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.keymanager.CertificatePasteScreen
import com.server.auditor.ssh.client.keymanager.SshPrivateKeyPasteScreen
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import com.server.auditor.ssh.client.navigation.sshkey.EditKeyData
import app.conflicts.ConflictsEntities
import app.credentials.CredentialsMover
import events.KeyFlowRequest
import events.KeyVaultFlowRequest
import keys.KeyExporter
import app.quaviria.ContainerItem
import app.quaviria.HostItem
import app.identity.PortForwardingRemoteHostDirections
import app.keytype.KeyTypeResolver
import app.keytype.SshKeyGenerator
import keytype.SshKeyRepository
import app.keytype.SshKeySyncRepository
import keytypes.KeyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.ErrorLogger
import moxy.MvpPresenter
import moxy.presenterScope
import app.di.ServiceContainer
import app.di.ServiceLocator
import app.cache.BillingProvider
import tracking.KeyActionMapper
import app.vault.ui.KeyPromptChecker
import app.vault.ui.RecreatedCredentialsInfo
import vault.TeamRoleProvider
import vault.VaultFeatureFlags
import app.vault.ui.VaultRepositoryHolder
import app.selection.HostGroupSelection
import java.util.UUID
import java.util.concurrent.Executors

/**
 * isNewEntity decides which vault a pasted or imported key starts in (defaultVaultId when true)
 * and whether the vault selector forces defaultVaultId; funnelId is used only by the FIDO paste
 * and import tracking calls.
 */
class EditSshKeyPresenter(
    sshKeyData: EditKeyData,
    internal val isNewEntity: Boolean,
    internal val defaultVaultId: Long?,
    private val funnelId: String,
) : MvpPresenter<SshKeyEditorView>(), SshKeyRepository.Callback, SshKeyGenerator.KeyGenerationCallback,
    CredentialsMover.MoveCallback {
    /**
     * The same object that was passed in, mutated in place: applyKeyModel replaces its model and
     * id after each createKey. An id of 0 means no stored row, which hides the more menu, skips
     * refreshKeyFromDb and disables the unsaved-changes prompt.
     */
    internal val editKeyData: EditKeyData = sshKeyData
    /**
     * Starts true and is cleared when a FIDO key type is detected; nothing in this class sets it
     * back to true. It gates the add-certificate button and is passed to the passphrase menu.
     */
    internal var isKeyEditable: Boolean = true
    /**
     * The initial value is true when the model has no encryptedWith or storage is in personal
     * mode; onFirstViewAttach overwrites it with vaultAccessChecker.shouldPromptForKey before the
     * views are set up. It gates the add-certificate button and moveKeyToVault.
     */
    internal var isLocalEncryption: Boolean =
        sshKeyData.sshKeyDBModel?.encryptedWith == null
            || TermiusStorage.getInstance().isPersonalMode()
    private val vaultAccessChecker = KeyPromptChecker(BillingProvider.getDataSource())
    /**
     * Set by exportPrivateKeyFile when a vault move is tracked and reused by importKeyFile, so the
     * start and finish analytics events of one move share the same id; empty until the first
     * tracked move.
     */
    private var requestId: String = ""
    /**
     * Single-thread dispatcher used by waitForKeyGeneration for the passphrase check and the key
     * derivation, keeping that work off the presenter scope's thread.
     */
    private val ioScope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val router = AvoAnalytics.getInstance()
    private val appServices = ServiceContainer.getInstance()
    private val syncServiceHelper = appServices.getSyncServiceHelper()
    private val clipboardHelper = KeyClipboardHelper(ServiceLocator.getHelpInteractor())
    /**
     * True when sync is disabled; only forwarded to the view for the certificate panel and menus.
     */
    private val isLocalOnly: Boolean = !TermiusStorage.getInstance().isSyncEnabled()
    private val keyGenDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * The generator runs on its own single thread and reports back through onKeyGenerated on this
     * presenter.
     */
    internal val keyGenerator = SshKeyGenerator(keyGenDispatcher, this)
    /**
     * Used only by onPublicKeyFileChosen to export the public key to a Uri chosen by the user, on
     * Dispatchers.IO.
     */
    private val fileReader = KeyExporter(
        Dispatchers.IO,
        TermiusApplication.getTermiusAppContext().contentResolver,
        ErrorLogger,
    )
    /**
     * This presenter is passed as the repository's callback; the presenter calls refreshKey from
     * refreshKeyFromDb and deleteFromVault from removeKeyFromVault.
     */
    private val keyRepository = SshKeyRepository(
        ServiceContainer.getInstance().getIdentityDBAdapter(),
        ServiceContainer.getInstance().getSshConfigIdentityDBAdapter(),
        ServiceContainer.getInstance().getSharedSshConfigIdentityDBAdapter(),
        ServiceContainer.getInstance().getHostDBRepository(),
        ServiceContainer.getInstance().getSshKeyDBAdapter(),
        ServiceContainer.getInstance().getHostManager(ServiceContainer.getInstance().getSyncServiceHelper()),
        this,
    )
    internal val keyTypeMapper = KeyTypeResolver()
    /**
     * Every save here goes through its createKey, and onDeleteConfirmed uses its deleteKeyAndSync.
     */
    internal val keyUseCase = SshKeySyncRepository(
        ServiceContainer.getInstance().getSshKeyDBAdapter(),
        ServiceContainer.getInstance().getSshKeyApiAdapter(),
        ServiceContainer.getInstance().getSshCertificateDBAdapter(),
        ServiceContainer.getInstance().getSshCertificateApiAdapter(),
        ServiceContainer.getInstance().getIdentityDBAdapter(),
        ServiceContainer.getInstance().getSshCertificateDBAdapter(),
        PortForwardingRemoteHostDirections(null),
        syncServiceHelper,
        AvoAnalytics.getInstance(),
    )
    /**
     * These fields mirror what the editor shows; label, privateKey, publicKey, passphrase and
     * certificate are the five values that computeStateHash sums.
     */
    internal var privateKey: String = ""
    internal var publicKey: String = ""
    /**
     * Stays at this placeholder until a stored key type or resolveKeyFormat replaces it, and
     * resolveKeyFormat is itself given the current value as its first argument.
     */
    internal var keyFormat: String = "Unknown format"
    internal var passphrase: String = ""
    internal var certificate: String = ""
    internal var label: String = ""
    /**
     * The entry action copied from editKeyData in onFirstViewAttach; the paste results clear it to
     * "" so that cancelling a later paste screen no longer closes the whole editor.
     */
    private var action: String = ""
    /**
     * Recorded with every createKey call; set by the paste and import click handlers and, on
     * entry, from the action string.
     */
    internal var privateKeySource: KeySource = KeySource.PASTED
    internal var certificateSource: KeySource = KeySource.PASTED
    /**
     * Becomes true once a loaded list holds at least one HostItem; while true,
     * onVaultSelectionClicked does not open the vault selector.
     */
    private var hasConflicts: Boolean = false
    /**
     * encryptedWithId is the vault the key started in and is shown as the initial vault; vaultId
     * is the current choice, which onVaultFlowResult changes on its own and every save sends to
     * createKey.
     */
    internal var encryptedWithId: Long? = null
    internal var vaultId: Long? = null
    /**
     * Snapshot of computeStateHash taken after loading and after a move; onBackPressed compares
     * against it.
     */
    private var stateHash: Int = 0
    /** What the confirmation dialog on screen asks about: "delete_key", "remove_certificate" or "close". */
    private var pendingConfirmation: String = ""

    /**
     * Stores and shows the certificate, hides the add-certificate button and reads its expiry;
     * when no private key is held yet, the add-private-key button is offered so the certificate
     * can be paired with one.
     */
    private fun showCertificate(certificate: String) {
        this.certificate = certificate
        viewState.updateCertificatePanel(true, isLocalOnly)
        viewState.setAddCertificateButtonVisible(false)
        viewState.setCertificate(certificate)
        updateCertificateInfo()
        if (privateKey.length == 0) {
            viewState.setAddPrivateKeyButtonVisible(true)
        }
    }

    private fun updateCertificateInfo() {
        // The info can be null, for example for text that does not parse as a certificate, in
        // which case the view gets a null expiry.
        val info = Keygen.generateSshCertificateInfo(certificate, null)
        viewState.updateCertificateTime(info?.validBefore)
    }

    /**
     * An id of 0 means no stored row, so the more menu that holds delete is hidden until
     * applyKeyModel sets a real id.
     */
    private fun updateDeleteVisibility() {
        if (editKeyData.id == 0) {
            viewState.setMoreButtonVisible(false)
        } else {
            viewState.setMoreButtonVisible(true)
        }
    }

    /**
     * Three outcomes: an empty or unencrypted key hides the passphrase field; an encrypted key
     * with a known passphrase fills it in; an encrypted key without one shows the field so it can
     * be entered. In the filled-in case the field's visibility is left as it was.
     */
    internal fun updatePassphraseState(privateKey: String, passphrase: String) {
        if (!TextUtils.isEmpty(privateKey) && Keygen.checkPrivateKeyEncrypted(privateKey)) {
            if (passphrase.length > 0) {
                viewState.setPassphrase(passphrase)
            } else {
                viewState.setPassphraseLayoutVisible(true)
            }
        } else {
            viewState.setPassphraseLayoutVisible(false)
        }
    }

    internal fun applyKeyModel(model: SshKeyDBModel) {
        // The model is set before the id and the id before updateDeleteVisibility, which reads it;
        // idInDatabase is narrowed from Long to Int.
        editKeyData.setSshKeyDBModel(model)
        editKeyData.setId(model.idInDatabase.toInt())
        updateDeleteVisibility()
    }

    /**
     * Called after loading, after a paste and after the team vault flow, since each can change the
     * private key, the role or the vaults on offer.
     */
    internal suspend fun refreshKeyState() {
        val role = TeamRoleProvider.getCurrentRole()
        val shouldPrompt = vaultAccessChecker.shouldPromptForKey(vaultId)
        val selectorEnabled = VaultFeatureFlags.isVaultSelectorEnabled()
        // Read as !fido && ((has private key && role != "Invisible") || flag): a FIDO key never
        // shows the selector, even with the flag on, and a non-FIDO key with an empty private key
        // shows it only when the flag is on.
        val showSelector =
            !isFidoKey(privateKey) && (privateKey.length > 0 && role != "Invisible" || selectorEnabled)
        // Read as (!isNewEntity && shouldPrompt) || flag. For example, an existing key with
        // shouldPrompt false and the flag off gets encryptedWithId selected, while a new key
        // always gets defaultVaultId.
        val keepSelection = !isNewEntity && shouldPrompt || selectorEnabled
        viewState.setupVaultSelector(showSelector, VaultRepositoryHolder.getAllKeys())
        viewState.setInitialVault(encryptedWithId)
        if (isNewEntity) {
            viewState.selectVault(defaultVaultId)
        } else if (!keepSelection) {
            viewState.selectVault(encryptedWithId)
        }
    }

    /**
     * Accepts a PuTTY key or any text that passes Keygen's private key format check.
     */
    internal fun validatePrivateKey(key: String): Boolean =
        Keygen.checkPrivateKeyIsPuttyKey(key)
            || Keygen.validatePrivateKeyFormat(key)

    internal fun resolveKeyFormat(keyType: String?, privateKey: String): String =
        keyTypeMapper.formatKeyType(keyType, privateKey)

    /**
     * Plain sum of the five hash codes; Int addition wraps on overflow without error. The chosen
     * vault is not part of it, so a vault change alone does not count as an unsaved edit.
     */
    private fun computeStateHash(): Int =
        label.hashCode() + privateKey.hashCode() +
            publicKey.hashCode() + passphrase.hashCode() +
            certificate.hashCode()

    /**
     * Reads the stored model, not vaultId, so it reflects the vault the key was saved in, not the
     * current selection.
     */
    private fun getKeyEncryptedWith(): Long? = editKeyData.sshKeyDBModel?.encryptedWith

    /**
     * A blank label, such as "  ", is shown as "FIDO" or "SSH Key" depending on the private key's
     * type.
     */
    internal fun getDisplayLabel(): String = if (label.isBlank()) getDefaultKeyName() else label

    internal fun getDefaultKeyName(): String =
        if (isFidoKey(privateKey)) "FIDO" else "SSH Key"

    /**
     * A key with no server id always reports "Create", whatever the chosen action was.
     */
    private fun getMoveAction(vaultFlowData: HostGroupSelection): String =
        if (isNewKey()) "Create" else vaultFlowData.actionName

    /**
     * With a public key the details view opens; without one the user is asked to pick a key, with
     * the current private key passed along.
     */
    private fun showKeyDetails() {
        if (publicKey.length > 0) {
            val sshKeyDBModel = editKeyData.sshKeyDBModel
            viewState.showKeyDetails(isNewEntity, getDisplayLabel(), sshKeyDBModel?.encryptedWith)
        } else {
            viewState.showKeySelectionDialog(privateKey, isLocalEncryption)
        }
    }

    private suspend fun refreshKeyFromDb() {
        // Skipped for id 0, since there is no stored row whose hosts could be loaded.
        if (editKeyData.id != 0) {
            keyRepository.refreshKey(editKeyData.id, false, isLocalEncryption)
        }
    }

    private fun isPrivateKeyPresent(showError: Boolean = false): Boolean {
        // Whitespace-only text counts as absent, and the error is shown only when the caller asks
        // for it.
        val present = !privateKey.isBlank()
        if (showError && !present) {
            viewState.showPrivateKeyNotAttachedError()
        }
        return present
    }

    /**
     * A key with no server id counts as new, and so does a missing model.
     */
    private fun isNewKey(): Boolean = editKeyData.sshKeyDBModel?.idOnServer == null

    // Key types 4 and 5 are the FIDO (security key) variants.
    private fun isFidoKey(key: String): Boolean {
        val type = Keygen.getKeyTypeFromPrivateKey(key)
        return type == 4 || type == 5
    }

    /**
     * Both null means both personal, so a move to the personal vault from the personal vault
     * counts as a match and does nothing.
     */
    private fun matchesVault(vaultFlowData: HostGroupSelection): Boolean =
        vaultId == vaultFlowData.vaultId

    internal fun onPublicKeyChanged(publicKey: String) {
        // Only text that Keygen accepts as a certificate is used; any other text, such as plain
        // clipboard content, is ignored.
        if (Keygen.checkPublicKeyIsCertificate(publicKey)) {
            showCertificate(publicKey)
        } else {
        }
    }

    /**
     * Invalid text shows an error and leaves all fields unchanged.
     */
    private suspend fun handlePrivateKeyInput(key: String) {
        if (!validatePrivateKey(key)) {
            viewState.showPrivateKeyNotAttachedError()
            return
        }
        privateKey = key
        viewState.setKeyName(getDisplayLabel())
        // Must run before createKey, because it derives publicKey and keyFormat from the new
        // private key.
        updateKeyInfo()
        // Passes 0 as the id rather than editKeyData.id, and applyKeyModel then adopts whatever id
        // the returned model carries.
        val dbModel = keyUseCase.createKey(
            0L,
            getDisplayLabel(),
            key,
            keyFormat,
            publicKey,
            passphrase,
            certificate,
            privateKeySource,
            certificateSource,
            vaultId,
        )
        applyKeyModel(dbModel)
    }

    /**
     * Unlike the paste paths, this passes the current editKeyData id, so once a key has an id
     * every save targets that row.
     */
    private suspend fun saveKey(): SshKeyDBModel =
        keyUseCase.createKey(
            editKeyData.id.toLong(),
            getDisplayLabel(),
            privateKey,
            keyFormat,
            publicKey,
            passphrase,
            certificate,
            privateKeySource,
            certificateSource,
            vaultId,
        )

    /**
     * Only builds and tracks a move-started analytics event; an action name that KeyActionMapper
     * cannot map returns before a new requestId is made. isPersonal is passed in by
     * onVaultFlowResult as true when the target vault id is null.
     */
    private fun exportPrivateKeyFile(actionName: String, isPersonal: Boolean) {
        val vaultAction = KeyActionMapper.fromPath(actionName) ?: return
        requestId = UUID.randomUUID().toString()
        val mode = KeyActionMapper.fromFlag(isPersonal)
        // The source vault type comes from the stored model's encryptedWith, not from vaultId, so
        // it reflects where the key was before this move.
        val source = KeyActionMapper.fromEncryptedWith(getKeyEncryptedWith())
        val request = KeyVaultFlowRequest(
            vaultAction,
            FlowType.EDIT_FORM,
            KeyItemType.PRIVATE_KEY,
            requestId,
            mode,
            source,
        )
        router.trackMoveStarted(request)
    }

    /**
     * Reuses the requestId set by exportPrivateKeyFile so both events of one move are linked;
     * unmapped action names are dropped silently.
     */
    private fun importKeyFile(actionName: String) {
        val vaultAction = KeyActionMapper.fromPath(actionName) ?: return
        val request = KeyFlowRequest(
            vaultAction,
            requestId,
            KeyItemType.PRIVATE_KEY,
            FlowType.EDIT_FORM,
        )
        router.trackMoveFinished(request)
    }

    /**
     * Derives the public key from the private key and refreshes every key-related part of the
     * view; callers set privateKey and passphrase first.
     */
    private fun updateKeyInfo() {
        // PuTTY keys are converted, other keys are read through resetPrivateKeyPassword; either
        // can yield null, for example for an encrypted key with a wrong or empty passphrase.
        val key: SshKey? = if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
            Keygen.generateSshKeyFromPuttyKey(
                privateKey,
                passphrase,
                Keygen.checkPuttyKeyIsEncrypted(privateKey),
            )
        } else {
            Keygen.resetPrivateKeyPassword(privateKey, passphrase, null)
        }
        keyFormat = resolveKeyFormat(keyFormat, privateKey)
        publicKey = key?.publicKey ?: ""
        viewState.setKeyType(keyFormat)
        val keyType = keyTypeMapper.keyTypeFromCode(key?.type ?: -1)
        viewState.updateEditorTitle(keyType)
        if (keyType == KeyType.FidoEcdsa || keyType == KeyType.FidoEd25519) {
            isKeyEditable = false
        }
        updatePassphraseState(privateKey, passphrase)
        viewState.setPrivateKey(privateKey)
        viewState.setSshKeyPanelVisible(privateKey.length > 0)
        viewState.setPrivateKeyItemVisible(privateKey.length > 0)
        viewState.setPublicKey(publicKey)
        // For example, a non-FIDO key with no certificate under local encryption shows the button;
        // a FIDO key, an attached certificate or a vault-encrypted key hides it.
        viewState.setAddCertificateButtonVisible(isKeyEditable && certificate.length == 0 && isLocalEncryption)
        if (privateKey.length > 0) {
            viewState.setAddPrivateKeyButtonVisible(false)
        }
    }

    /**
     * Reports only FIDO keys and only for the paste and import entry actions; callers must invoke
     * it before they clear action.
     */
    private fun trackKeyAction() {
        if (isFidoKey(privateKey)) {
            if (action == "paste_key_action") {
                router.trackFidoKeyPasted(funnelId)
            } else if (action == "import_key_action") {
                router.trackFidoKeyImported(funnelId)
            }
        }
    }

    /**
     * Only HostItem entries count; an empty list or one without hosts sets hasConflicts to false
     * and hides the attached-to panel.
     */
    override fun onItemsLoaded(list: ArrayList<ContainerItem>) {
        presenterScope.launch {
            hasConflicts = list.any { it is HostItem }
            viewState.setAttachedToPanelVisible(hasConflicts)
            if (hasConflicts) {
                viewState.setAttachedContainers(list)
            }
        }
    }

    /**
     * Clears the certificate; when no private key remains the editor has nothing left to show, so
     * the screen closes instead.
     */
    fun onCertificateRemovalConfirmed() {
        presenterScope.launch {
            certificate = ""
            if (privateKey.length > 0) {
                viewState.updateCertificatePanel(false, isLocalOnly)
                viewState.setAddCertificateButtonVisible(isKeyEditable && isLocalEncryption)
                viewState.setCertificate(certificate)
            } else {
                viewState.cancelAndClose()
            }
        }
    }

    /**
     * While the key is attached to hosts the selector is not opened.
     */
    fun onVaultSelectionClicked() {
        presenterScope.launch {
            if (!hasConflicts) {
                viewState.showVaultSelectorSheet(vaultId, false)
            } else {
            }
        }
    }

    fun onVaultSelectionExpanded() {
        presenterScope.launch {
            viewState.setAttachedListExpanded(true)
        }
    }

    fun onPublicKeyExportClicked() {
        presenterScope.launch {
            router.trackPublicKeyExport(false)
            showKeyDetails()
        }
    }

    fun onKeyDetailsClicked() {
        presenterScope.launch {
            // Nothing happens without a model, since the host selector is given the model itself.
            val sshKeyDBModel = editKeyData.sshKeyDBModel
            if (sshKeyDBModel != null) {
                viewState.navigateToHostSelector(sshKeyDBModel)
            }
        }
    }

    fun removeKeyFromVault(id: Long) {
        presenterScope.launch {
            keyRepository.deleteFromVault(id, editKeyData.id, false)
        }
    }

    fun onImportCertificateClicked() {
        presenterScope.launch {
            // Set before the chooser opens, so a later save records the certificate as imported.
            certificateSource = KeySource.IMPORTED
            router.trackKeyAdded(
                KeyActionType.IMPORT,
                Screen.EDIT_KEY_SCREEN,
                KeyObjectType.SSH_CERTIFICATE,
            )
            viewState.openCertificateChooser()
        }
    }

    fun setEditKeyData(editKeyData: EditKeyData) {
        presenterScope.launch { loadKeyData(editKeyData) }
    }

    fun onImportPrivateKeyClicked() {
        presenterScope.launch {
            privateKeySource = KeySource.IMPORTED
            router.trackKeyAdded(
                KeyActionType.IMPORT,
                Screen.EDIT_KEY_SCREEN,
                KeyObjectType.SSH_KEY,
            )
            viewState.openKeyChooser()
        }
    }

    /**
     * Only stored here; it is checked against the key in waitForKeyGeneration, not on each change.
     */
    fun onPassphraseChanged(passphrase: String) {
        presenterScope.launch {
            this@EditSshKeyPresenter.passphrase = passphrase
        }
    }

    fun onGenerateKeyClicked() {
        presenterScope.launch {
            viewState.showAddSshKeyActions()
        }
    }

    fun onMoreOptionsClicked() {
        presenterScope.launch {
            viewState.showMoreActionsMenu(editKeyData.id != 0)
        }
    }

    fun onMoveInfoClicked() {
        presenterScope.launch {
        }
    }

    fun onHelpClicked() {
        presenterScope.launch {
            viewState.showOnboarding()
        }
    }

    fun onCertificateScreenCancelled() {
        presenterScope.launch {
            // Closes the editor only when it was opened just to add a certificate, so cancelling
            // leaves no empty form behind; action is "" after a certificate was pasted, so later
            // cancels keep the screen open.
            if (action == "paste_certificate_action" || action == "import_certificate_action") {
                viewState.cancelAndClose()
            }
        }
    }

    fun onPasteCertificateClicked() {
        presenterScope.launch {
            certificateSource = KeySource.PASTED
            router.trackKeyAdded(
                KeyActionType.PASTE,
                Screen.EDIT_KEY_SCREEN,
                KeyObjectType.SSH_CERTIFICATE,
            )
            // The clipboard text goes through onPublicKeyChanged, so anything that is not a
            // certificate is ignored.
            val clipboardText = clipboardHelper.getClipboardText()
            onPublicKeyChanged(clipboardText)
        }
    }

    fun onCertificatePasted(data: CertificatePasteScreen.PasteCertificateResultData) {
        presenterScope.launch {
            certificate = data.certificate
            // Cleared so that cancelling a later certificate screen does not close the editor.
            action = ""
            showCertificate(certificate)
            updateDeleteVisibility()
        }
    }

    fun onPrivateKeyScreenCancelled() {
        presenterScope.launch {
            // Same rule as for certificates: only an editor opened just to add a private key
            // closes on cancel.
            if (action == "paste_key_action" || action == "import_key_action") {
                viewState.cancelAndClose()
            }
        }
    }

    fun onPastePrivateKeyClicked() {
        presenterScope.launch {
            privateKeySource = KeySource.PASTED
            router.trackKeyAdded(
                KeyActionType.PASTE,
                Screen.EDIT_KEY_SCREEN,
                KeyObjectType.SSH_KEY,
            )
            val clipboardText = clipboardHelper.getClipboardText()
            // Clipboard text is validated in handlePrivateKeyInput before any field changes.
            handlePrivateKeyInput(clipboardText)
        }
    }

    fun onPrivateKeyPasted(data: SshPrivateKeyPasteScreen.PastePrivateKeyResultData) {
        presenterScope.launch {
            // A new entity takes the default vault; otherwise the first non-member key id from
            // VaultRepositoryHolder is used, and vaultId follows it.
            encryptedWithId = if (isNewEntity) defaultVaultId else VaultRepositoryHolder.getFirstNonMemberKeyId()
            vaultId = encryptedWithId
            privateKey = data.privateKey
            // A null public key from the paste screen becomes "", and updateKeyInfo then derives
            // it from the private key.
            publicKey = data.publicKey ?: ""
            viewState.setKeyName(getDisplayLabel())
            // Must precede clearing action, because trackKeyAction reads it.
            trackKeyAction()
            action = ""
            updateKeyInfo()
            // Stored with id 0, like the other paste paths; applyKeyModel then takes the returned
            // id.
            val model = keyUseCase.createKey(
                0L,
                getDisplayLabel(),
                privateKey,
                keyFormat,
                publicKey,
                passphrase,
                certificate,
                privateKeySource,
                certificateSource,
                vaultId,
            )
            applyKeyModel(model)
            // The vault selector is recomputed because a private key is now present.
            refreshKeyState()
        }
    }

    fun onPrivateKeyPasteScreenRequested() {
        presenterScope.launch {
            viewState.navigateToPrivateKeyDialog(privateKey)
        }
    }

    fun onCopyPrivateKeyClicked() {
        presenterScope.launch {
            clipboardHelper.copyToClipboard("private key", privateKey)
        }
    }

    fun onDeleteClicked() {
        presenterScope.launch {
            // Set before the dialog opens so that onDialogConfirmed deletes rather than removes
            // the certificate or closes.
            pendingConfirmation = "delete_key"
            viewState.showConfirmation()
        }
    }

    fun onCertificatePasteScreenRequested() {
        presenterScope.launch {
            viewState.navigateToCertificateDialog(certificate)
        }
    }

    override fun onMoveResolved(recreatedCredentialsInfo: RecreatedCredentialsInfo) {
        // Tracks the finished move as "Create" or "Move", shows vaultId as the new starting vault
        // and starts a full sync.
        presenterScope.launch {
            if (isNewKey()) {
                importKeyFile("Create")
            } else {
                importKeyFile("Move")
            }
            viewState.setInitialVault(vaultId)
            ServiceContainer.getInstance().getSyncServiceHelper().startFullSync()
        }
        // When the move recreated the key, its new id replaces the old one in editKeyData and its
        // model, so later saves and deletes target the recreated row.
        val number = recreatedCredentialsInfo.getRecreatedSshKeyId()
        if (number != null) {
            val longValue = number.toLong()
            editKeyData.setId(longValue.toInt())
            val sshKeyDBModel = editKeyData.sshKeyDBModel
            sshKeyDBModel?.setIdInDatabase(longValue)
        }
        // Resets the baseline so the move itself is not reported as an unsaved change on back.
        stateHash = computeStateHash()
    }

    fun onVaultInfoClicked() {
        presenterScope.launch {
        }
    }

    fun onCopyPublicKeyClicked() {
        presenterScope.launch {
            clipboardHelper.copyToClipboard("public key", publicKey)
        }
    }

    // Conflicts are not handled on this screen.
    override fun onMoveConflicts(
        sourceEntitiesToMove: ArrayList<SyncableModel>,
        conflictsEntities: ConflictsEntities,
        targetVaultId: Long?,
        credentialsMode: String,
    ) {
    }

    fun onCopyPublicKeyRequested() {
        presenterScope.launch {
            onCopyPublicKeyClicked()
        }
    }

    override fun onKeyGenerated(sshKeyData: SshKey?) {
        presenterScope.launch { updateView(sshKeyData) }
    }

    fun onExportClicked() {
        presenterScope.launch {
            viewState.showShareKeySheet(publicKey)
        }
    }

    fun onImportClicked() {
        presenterScope.launch {
            viewState.showAddSshKeyActions()
        }
    }

    fun onPublicKeyShareClicked() {
        presenterScope.launch {
            router.trackPublicKeyShare(false)
            showKeyDetails()
        }
    }

    fun onAddCertificateClicked() {
        presenterScope.launch {
            viewState.showAddCertificateActions()
        }
    }

    fun onSharePublicKeyClicked() {
        presenterScope.launch {
            viewState.sendKeyByEmail(publicKey)
        }
    }

    /**
     * Saves, starts a full sync and finishes with the saved row's id.
     */
    fun onSaveClicked() {
        presenterScope.launch {
            val model = saveKey()
            syncServiceHelper.startFullSync()
            viewState.finishWithKey(model.idInDatabase)
        }
    }

    fun onVaultClicked() {
        presenterScope.launch {
            viewState.showVaultSelectorSheet(vaultId, false)
        }
    }

    fun onPublicKeyClicked() {
        presenterScope.launch {
            viewState.showShareKeySheet(publicKey)
        }
    }

    fun onActivityResult(requestCode: Int) {
        // Any other request code is ignored.
        if (requestCode == 1000) {
            viewState.finishWithKey(editKeyData.id.toLong())
        }
    }

    /**
     * Applies a key chosen from a file: the public key comes from the parsed key, and the format
     * from the stored model's key type together with the current private key.
     */
    fun onKeyImported(key: SshKey, passphrase: String?, isEncrypted: Boolean) {
        presenterScope.launch {
            publicKey = key.publicKey
            val sshKeyDBModel = editKeyData.sshKeyDBModel
            keyFormat = resolveKeyFormat(sshKeyDBModel?.keyType, privateKey)
            viewState.setKeyType(keyFormat)
            viewState.setPublicKey(publicKey)
            // Only an encrypted key with a supplied passphrase is saved here, so the passphrase is
            // kept with the stored key; otherwise nothing is written.
            if (isEncrypted) {
                if (passphrase != null) {
                    this@EditSshKeyPresenter.passphrase = passphrase
                    viewState.setPassphrase(passphrase)
                    val model = saveKey()
                    applyKeyModel(model)
                }
            }
            // Shows the details when the public key is non-empty, otherwise the key selection
            // dialog.
            showKeyDetails()
        }
    }

    /**
     * Updates only the field; the view is not refreshed, and the next save uses the new label
     * through getDisplayLabel.
     */
    fun renameKey(newKeyName: String) {
        presenterScope.launch {
            label = newKeyName
        }
    }

    fun onEncryptionInfoClicked() {
        presenterScope.launch {
        }
    }

    fun onReplaceCertificateClicked() {
        presenterScope.launch {
            viewState.showAddCertificateActions()
        }
    }

    fun onPublicKeyFileChosen(uri: Uri) {
        presenterScope.launch {
            // The public key is wrapped in a model whose other three text fields are empty, so
            // only the public key is handed to the exporter.
            fileReader.exportKey(
                SshKeyDBModel("", "", "", publicKey),
                uri,
                KeySaveCallback(this@EditSshKeyPresenter),
            )
        }
    }

    /**
     * Sets up the editor once per presenter: the encryption mode is settled before initViews, then
     * one of the action branches loads the fields, and the shared steps at the end run for every
     * action.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            router.trackEditKeyScreenOpened()
            isLocalEncryption = vaultAccessChecker.shouldPromptForKey(editKeyData.sshKeyDBModel?.encryptedWith)
            viewState.initViews(isLocalEncryption, isLocalOnly)
            val sshKeyDBModel = editKeyData.sshKeyDBModel
            action = editKeyData.action
            when (action) {
                "paste_key_action", "import_key_action" -> {
                    // Same vault rule as onPrivateKeyPasted: new entities use the default vault,
                    // others the first non-member key id.
                    encryptedWithId =
                        if (isNewEntity) defaultVaultId else VaultRepositoryHolder.getFirstNonMemberKeyId()
                    vaultId = encryptedWithId
                    privateKeySource =
                        if (action == "paste_key_action") KeySource.PASTED else KeySource.IMPORTED
                    // A null model or a null private key is validated as "", and an invalid key
                    // shows an error with no fields loaded.
                    if (!validatePrivateKey(sshKeyDBModel?.privateKey ?: "")) {
                        viewState.showPrivateKeyNotAttachedError()
                    } else if (sshKeyDBModel != null) {
                        privateKey = sshKeyDBModel.privateKey ?: ""
                        publicKey = sshKeyDBModel.publicKey ?: ""
                        passphrase = sshKeyDBModel.passphrase ?: ""
                        keyFormat = sshKeyDBModel.keyType ?: ""
                        val defaultName = getDefaultKeyName()
                        val modelLabel = sshKeyDBModel.label
                        // A blank stored label falls back to "FIDO" or "SSH Key", and that default
                        // also becomes the placeholder.
                        label = if (modelLabel.isBlank()) defaultName else modelLabel
                        viewState.setKeyName(label)
                        viewState.setKeyNamePlaceholder(defaultName)
                        updatePassphraseState(privateKey, passphrase)
                        val keyType = keyTypeMapper.keyTypeFromName(sshKeyDBModel.keyType ?: "")
                        viewState.updateKeyIcon(keyType)
                        viewState.updateEditorTitle(keyType)
                        if (keyType == KeyType.FidoEcdsa || keyType == KeyType.FidoEd25519) {
                            isKeyEditable = false
                        }
                        val key: SshKey? = if (Keygen.checkPrivateKeyIsPuttyKey(privateKey)) {
                            // As in updateKeyInfo, the encrypted flag is read from the key.
                            Keygen.generateSshKeyFromPuttyKey(
                                privateKey,
                                passphrase,
                                Keygen.checkPuttyKeyIsEncrypted(privateKey),
                            )
                        } else {
                            Keygen.resetPrivateKeyPassword(privateKey, passphrase, null)
                        }
                        // A key read from a file carries no public key: it is read from the
                        // private key (none while an encrypted key's passphrase is unknown).
                        if (publicKey.isEmpty()) {
                            publicKey = key?.publicKey ?: ""
                        }
                        // The stored key type is only an interim value; it is replaced here by the
                        // format resolved from the stored type and private key.
                        keyFormat = resolveKeyFormat(sshKeyDBModel.keyType, sshKeyDBModel.privateKey)
                        viewState.setKeyType(keyFormat)
                        viewState.setPrivateKey(privateKey)
                        viewState.setSshKeyPanelVisible(privateKey.length > 0)
                        viewState.setPrivateKeyItemVisible(privateKey.length > 0)
                        viewState.setPublicKey(publicKey)
                        viewState.setAddCertificateButtonVisible(isKeyEditable && isLocalEncryption)
                        trackKeyAction()
                        // Stored right away with id 0, so the pasted or imported key gets a row
                        // and an id before the user saves; certificate is still "" on this path.
                        val model = keyUseCase.createKey(
                            0L,
                            getDisplayLabel(),
                            privateKey,
                            keyFormat,
                            publicKey,
                            passphrase,
                            certificate,
                            privateKeySource,
                            certificateSource,
                            vaultId,
                        )
                        applyKeyModel(model)
                    }
                }
                "import_certificate_action", "paste_certificate_action" -> {
                    // Unlike the key branches, this ignores isNewEntity: the default vault is used
                    // when set, otherwise the first non-member key id.
                    encryptedWithId = defaultVaultId ?: VaultRepositoryHolder.getFirstNonMemberKeyId()
                    vaultId = encryptedWithId
                    certificateSource =
                        if (action == "paste_certificate_action") KeySource.PASTED else KeySource.IMPORTED
                    // Text that is not a certificate leaves the form as it is, with no error
                    // shown.
                    if (Keygen.checkPublicKeyIsCertificate(editKeyData.certificate)) {
                        showCertificate(editKeyData.certificate)
                        // Only a certificate is present, so the key panel is shown with the
                        // private key item hidden and the add-private-key button offered.
                        viewState.setAddPrivateKeyButtonVisible(true)
                        viewState.setSshKeyPanelVisible(true)
                        viewState.setPrivateKeyItemVisible(false)
                        updateDeleteVisibility()
                    } else {
                    }
                }
                "edit_key_action" -> {
                    if (sshKeyDBModel != null) {
                        val keyType = keyTypeMapper.keyTypeFromName(sshKeyDBModel.keyType ?: "")
                        viewState.updateKeyIcon(keyType)
                        if (keyType == KeyType.FidoEcdsa || keyType == KeyType.FidoEd25519) {
                            isKeyEditable = false
                        }
                        // A new entity is put in the default vault and an existing but unstored
                        // model in the first non-member key's vault; a stored key keeps its own
                        // encryptedWith. The model is changed in place.
                        if (isNewEntity) {
                            sshKeyDBModel.setEncryptedWith(defaultVaultId)
                        } else if (editKeyData.id == 0) {
                            sshKeyDBModel.setEncryptedWith(VaultRepositoryHolder.getFirstNonMemberKeyId())
                        }
                        encryptedWithId = sshKeyDBModel.encryptedWith
                        vaultId = sshKeyDBModel.encryptedWith
                        privateKey = sshKeyDBModel.privateKey ?: ""
                        publicKey = sshKeyDBModel.publicKey ?: ""
                        passphrase = sshKeyDBModel.passphrase ?: ""
                        keyFormat = sshKeyDBModel.keyType ?: ""
                        viewState.setKeyName(sshKeyDBModel.label)
                        viewState.setKeyNamePlaceholder(getDefaultKeyName())
                    }
                    // The certificate comes from editKeyData, not from the model.
                    certificate = editKeyData.certificate
                    updatePassphraseState(privateKey, passphrase)
                    if (keyFormat.length > 0) {
                        viewState.setKeyType(keyFormat)
                    }
                    // Launched as a child coroutine, so the view setup below does not wait for it.
                    launch { checkKey() }
                    viewState.setPrivateKey(privateKey)
                    viewState.setSshKeyPanelVisible(privateKey.length > 0)
                    viewState.setPrivateKeyItemVisible(privateKey.length > 0)
                    viewState.setPublicKey(publicKey)
                    if (certificate.length == 0) {
                        viewState.setAddCertificateButtonVisible(isKeyEditable && isLocalEncryption)
                    } else {
                        viewState.setCertificate(certificate)
                        viewState.updateCertificatePanel(true, isLocalOnly)
                        viewState.setAddCertificateButtonVisible(false)
                        updateCertificateInfo()
                    }
                    updateDeleteVisibility()
                }
            }
            // The shared tail: load the hosts using the key, take the change baseline after every
            // field is loaded, then set up the vault selector.
            refreshKeyFromDb()
            stateHash = computeStateHash()
            refreshKeyState()
        }
    }

    /**
     * Checks the passphrase and, when it is right, derives the key from it, both on ioScope.
     */
    fun waitForKeyGeneration() {
        presenterScope.launch {
            viewState.showPassphraseValidationProgress()
            val start = System.currentTimeMillis()
            val isPassphraseValid: Boolean =
                withContext(ioScope) { checkPasswordEncrypted() }
            val key: SshKey? = if (!isPassphraseValid) {
                null
            } else {
                withContext(ioScope) { generateKeyFromPrivateKey() }
            }
            // Keep the progress visible for at least one second.
            val rest = start + 1000L - System.currentTimeMillis()
            if (rest > 0L) {
                delay(rest)
            }
            if (!isPassphraseValid) {
                viewState.showIncorrectPassphraseError()
            } else {
                viewState.showValidatedPassphrase(passphrase)
                val newPublicKey = key?.publicKey ?: ""
                // A non-empty derived public key replaces the current one; an empty result leaves
                // the old one shown.
                if (!TextUtils.isEmpty(newPublicKey)) {
                    publicKey = newPublicKey
                    viewState.setPublicKey(newPublicKey)
                }
                if (key != null) {
                    keyFormat = resolveKeyFormat(keyFormat, privateKey)
                    viewState.setKeyType(keyFormat)
                    val keyType = keyTypeMapper.keyTypeFromCode(key.type)
                    viewState.updateEditorTitle(keyType)
                }
            }
        }
    }

    /**
     * Asks for confirmation when the fields differ from the baseline, otherwise closes at once.
     */
    fun onBackPressed() {
        presenterScope.launch {
            val currentHash = computeStateHash()
            // A key with id 0 never counts as changed, so an unstored key always closes without
            // asking.
            val hasChanges = stateHash != currentHash && editKeyData.id != 0
            // Unsaved changes are confirmed first; onDialogConfirmed then closes.
            if (hasChanges) {
                pendingConfirmation = "close"
                viewState.showCancelableConfirmation()
            } else {
                viewState.cancelAndClose()
            }
        }
    }

    fun onCertificateButtonClicked(hasCertificate: Boolean) {
        presenterScope.launch {
            router.trackAddClicked(
                KeyObjectType.SSH_CERTIFICATE,
                Screen.EDIT_KEY_SCREEN,
            )
            if (!hasCertificate) {
                viewState.showAddCertificateActions()
            } else {
                viewState.showAddCertificateActions()
            }
        }
    }

    /**
     * Saves the key and opens the team vault set-up for it.
     */
    fun moveKeyToVault() {
        presenterScope.launch {
            // Stops without a private key, after showing an error, or when the key is not under
            // local encryption, in which case nothing is shown.
            if (!isPrivateKeyPresent(true) || !isLocalEncryption) {
                return@launch
            }
            // This id is local and is not stored in requestId, so importKeyFile does not reuse it.
            val moveRequestId = UUID.randomUUID().toString()
            router.trackMoveStarted(
                KeyVaultFlowRequest(
                    VaultAction.MOVE,
                    FlowType.EDIT_FORM,
                    KeyItemType.PRIVATE_KEY,
                    moveRequestId,
                    CredentialsMode.NOT_MINUSPERSONAL,
                    SourceVaultType.PERSONAL,
                ),
            )
            router.trackMoveOpened()
            // Saved first so that the set-up is given a stored id and class for the key.
            val model = saveKey()
            router.trackScreenShown(KeychainScreen.EDIT_KEYCHAIN, moveRequestId)
            val list = listOf(TypedEntityIdentifier(model.idInDatabase, model.javaClass))
            viewState.startTalmeLioSetup(list, moveRequestId)
        }
    }

    fun onAddPrivateKeyClicked() {
        presenterScope.launch {
            router.trackAddClicked(KeyObjectType.SSH_KEY, Screen.EDIT_KEY_SCREEN)
            viewState.showAddSshKeyActions()
        }
    }

    /**
     * Handles a vault chosen in the selector; choosing the vault already in vaultId does nothing.
     */
    fun onVaultFlowResult(vaultFlowData: HostGroupSelection) {
        presenterScope.launch {
            if (matchesVault(vaultFlowData)) {
                return@launch
            }
            exportPrivateKeyFile(getMoveAction(vaultFlowData), vaultFlowData.vaultId == null)
            // vaultId changes before saveKey so that the key is saved with the new vault, and the
            // saved model is then moved; the result arrives in onMoveResolved or onMoveConflicts.
            vaultId = vaultFlowData.vaultId
            val model = saveKey()
            applyKeyModel(model)
            CredentialsMover.moveCredentials(
                listOf(model),
                vaultId,
                wayToMove = "editor_screen",
                callback = this@EditSshKeyPresenter,
            )
            // The attached-to panel is hidden once a move starts.
            viewState.setAttachedToPanelVisible(false)
        }
    }

    fun onCloseClicked() {
        presenterScope.launch {
            viewState.cancelAndClose()
        }
    }

    fun onFormatInfoClicked() {
        presenterScope.launch {
        }
    }

    fun onCopyCertificateClicked() {
        presenterScope.launch {
            clipboardHelper.copyToClipboard("certificate", certificate)
        }
    }

    fun onCertificateMenuClicked() {
        presenterScope.launch {
            viewState.showCertificateMenu(isLocalEncryption, isLocalOnly)
        }
    }

    fun onRemoveCertificateClicked() {
        presenterScope.launch {
            pendingConfirmation = "remove_certificate"
            viewState.showConfirmation()
        }
    }

    fun onVaultSelectionCollapsed() {
        presenterScope.launch {
            viewState.setAttachedListExpanded(false)
        }
    }

    fun onDeleteConfirmed() {
        presenterScope.launch {
            val sshKeyDBModel = editKeyData.sshKeyDBModel
            // Without a model nothing is deleted and the screen stays open.
            if (sshKeyDBModel != null) {
                keyUseCase.deleteKeyAndSync(sshKeyDBModel.idInDatabase)
                viewState.cancelAndClose()
            }
        }
    }

    /**
     * Routes the dialog's answer by pendingConfirmation and then clears it, so a second confirm,
     * or one with no pending question, does nothing. The called methods launch their own
     * coroutines and do not read pendingConfirmation.
     */
    fun onDialogConfirmed() {
        when (pendingConfirmation) {
            "delete_key" -> onDeleteConfirmed()
            "remove_certificate" -> onCertificateRemovalConfirmed()
            "close" -> onCloseClicked()
        }
        pendingConfirmation = ""
    }

    fun onPrivateKeyOptionsClicked() {
        presenterScope.launch {
            viewState.showPrivateKeyMenu()
        }
    }

    fun onPublicKeyOptionsClicked() {
        presenterScope.launch {
            viewState.showPublicKeyMenu()
        }
    }

    fun onPassphraseOptionsClicked() {
        presenterScope.launch {
            viewState.showPassphraseMenu(isKeyEditable)
        }
    }

    fun onRevealPrivateKeyClicked() {
        presenterScope.launch { viewState.revealPrivateKey() }
    }

    fun onConcealPrivateKeyClicked() {
        presenterScope.launch { viewState.concealPrivateKey() }
    }

    fun onRevealPublicKeyClicked() {
        presenterScope.launch { viewState.revealPublicKey() }
    }

    fun onConcealPublicKeyClicked() {
        presenterScope.launch { viewState.concealPublicKey() }
    }

    fun onRevealCertificateClicked() {
        presenterScope.launch { viewState.revealCertificate() }
    }

    fun onConcealCertificateClicked() {
        presenterScope.launch { viewState.concealCertificate() }
    }

    fun onRevealPassphraseClicked() {
        presenterScope.launch { viewState.revealPassphrase() }
    }

    fun onConcealPassphraseClicked() {
        presenterScope.launch { viewState.concealPassphrase() }
    }

    /** The passphrase is forgotten and asked for again. */
    fun onDeletePassphraseClicked() {
        presenterScope.launch {
            // The field is emptied here and the view is reset.
            passphrase = ""
            viewState.resetPassphrase()
        }
    }

    /** The host selector sent the key to a host: the hosts using the key are loaded again. */
    fun onHostSelected(hostId: Long) {
        presenterScope.launch {
            refreshKeyFromDb()
        }
    }

    /** The team vault set-up closed: the vaults on offer may have changed. */
    fun onTalmeLioFlowResult(resultCode: Int) {
        presenterScope.launch {
            refreshKeyState()
        }
    }

    /**
     * Closes the two single-thread dispatchers that this presenter created, so their threads do
     * not outlive it.
     */
    override fun onDestroy() {
        super.onDestroy()
        ioScope.close()
        keyGenDispatcher.close()
    }

    companion object
}
