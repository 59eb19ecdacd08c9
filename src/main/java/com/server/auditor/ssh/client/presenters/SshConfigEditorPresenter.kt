/*
 * Presents the SSH settings editor for a host or group and pushes identity, username, password,
 * key and environment-variable state to an IdentityEditorView. bindProperties supplies the local
 * SshProperties, the optional inherited (remote) properties and the group. Until it runs, the
 * editor holds a blank SshProperties and no remote or group. Every public handler launches on
 * presenterScope, mutates sshProperties in place, then re-renders, mostly through
 * refreshIdentityViews, which fans out into title, username, password and key updaters.
 * Environment variables stay a JSON string inside sshProperties that variablesCodec decodes and
 * re-encodes on each edit. credentialsMode decides between shared multikey mode, credential
 * sharing and neither.
 */
package com.server.auditor.ssh.client.presenters

import app.accounts.JsonPairCodec
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.contracts.IdentityEditorView
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import core.DatabaseManager
import app.di.ServiceLocator
import vaultflow.VaultFlowData
import app.hostmenu.HostValidator
import sshconfig.IdentityInheritanceResolver
import app.ssh.keys.SshKeyItem
import kotlinx.coroutines.launch
import moxy.presenterScope

/**
 * The viewState calls below all target the IdentityEditorView contract fixed by this type
 * argument.
 */
class SshConfigEditorPresenter : BaseConfigEditorPresenter<IdentityEditorView>() {
    private val appSettings: AppStorage = AppStorage.getInstance()
    private val databaseManager: DatabaseManager = DatabaseManager.getInstance()
    private val identityAdapter: IdentityDBAdapter = databaseManager.getIdentityDBAdapter()
    private val sshKeyAdapter: SshKeyDBAdapter = databaseManager.getSshKeyDBAdapter()
    private val identityResolver = IdentityInheritanceResolver()
    /**
     * Converts between the JSON string in sshProperties.environmentVariables and a list of
     * key/value pairs, in both directions.
     */
    private val variablesCodec = JsonPairCodec(ServiceLocator.getJson())

    // Stored bytes are decoded as UTF-8; a missing value yields an empty string.
    private val sharedKeyValue by lazy {
        // Evaluated once on first access through lazy, so a later change to this preference is not
        // seen by the same presenter instance.
        String(appSettings.getSharedPreferences().getString("multikey_shared_key", null)?.toByteArray() ?: ByteArray(0), Charsets.UTF_8)
    }

    /**
     * bindProperties replaces this with the caller's own object, so later in-place edits land on
     * that same object rather than on a copy.
     */
    private var sshProperties = SshProperties()
    /**
     * When null, every remote identity passed to the resolver is null, so no inherited username,
     * password or key is shown.
     */
    private var remoteProperties: SshProperties? = null
    private var group: GroupDBModel? = null
    /**
     * Compared against "multikey" and "credentials_sharing"; the default matches neither, so
     * shared mode is off and pickers open without edit rights.
     */
    private var credentialsMode: String = "no_credentials_sharing"

    private fun updateIdentityViews(
        identity: Identity?,
        remoteIdentity: Identity?,
        animate: Boolean,
    ) {
        // True only when the mode string is exactly "multikey".
        val sharedEnabled = isMultikeyMode(credentialsMode)

        viewState.setPassphrase(getSharedKeyText())
        viewState.setCheckboxChecked(sharedEnabled)
        viewState.setCredentialsMode(credentialsMode)
        viewState.setTitleVisible(selectedId != null)

        // Computed once and passed to both the password and key updaters so their visibility
        // always agrees with the title section.
        val proxyMode = computeIdentityLayout(
            sharedEnabled,
            identityResolver.isLocalIdentityVisible(identity),
            identityResolver.isInheritedIdentityVisible(identity, remoteIdentity),
        )
        val groupName = getGroupTitle()

        updateIdentityTitles(identity, remoteIdentity, groupName, proxyMode, animate)
        updateUsernameState(identity, remoteIdentity, groupName)
        updatePasswordState(identity, remoteIdentity, groupName, proxyMode)
        updateSshKeyState(identity, remoteIdentity, groupName, proxyMode, animate)
    }

    private fun computeIdentityLayout(
        sharedEnabled: Boolean,
        sharedIdentity: Boolean,
        remoteIdentity: Boolean,
    ): IdentityEditorLayout.IdentityMode {
        // Order matters: multikey mode hides the identity block even when an identity is attached.
        // For example, sharedEnabled false with only the inherited identity visible gives
        // IDENTITY, and all three false gives USERNAME, the free-text fields.
        return when {
            sharedEnabled -> IdentityEditorLayout.IdentityMode.INVISIBLE
            sharedIdentity || remoteIdentity -> IdentityEditorLayout.IdentityMode.IDENTITY
            else -> IdentityEditorLayout.IdentityMode.USERNAME
        }
    }

    /**
     * A missing group or title becomes "", so setNote, setHost and setPort never receive null from
     * this path.
     */
    private fun getGroupTitle(): String = group?.title ?: ""

    private fun updateIdentityTitles(
        identity: Identity?,
        remoteIdentity: Identity?,
        groupTitle: String?,
        proxyMode: IdentityEditorLayout.IdentityMode,
        animate: Boolean,
    ) {
        val sharedIdentity = identityResolver.isLocalIdentityVisible(identity)
        val remoteEntity = identityResolver.isInheritedIdentityVisible(identity, remoteIdentity)
        viewState.setIdentityMode(proxyMode)
        viewState.setAuthType(
            if (sharedIdentity || remoteEntity) {
                IdentityEditorLayout.AuthTypeState.Selected
            } else {
                IdentityEditorLayout.AuthTypeState.Empty
            },
            animate,
        )
        // The title falls back to the username when the identity is not visible or its title is
        // blank. For example, a visible identity with title " " and username "root" shows "root".
        viewState.setIdentityTitle(
            identity?.takeIf { sharedIdentity }?.title?.takeIf { it.isNotBlank() } ?: identity?.username
        )
        viewState.setLabel(
            remoteIdentity?.takeIf { remoteEntity }?.title?.takeIf { it.isNotBlank() } ?: remoteIdentity?.username
        )
        viewState.setNote(groupTitle.orEmpty())
        // Receives whether the inherited identity is visible, using the same check that chose the
        // label above.
        viewState.setNoneSelected(remoteEntity)
    }

    private fun updateUsernameState(
        identity: Identity?,
        remoteIdentity: Identity?,
        groupTitle: String?,
    ) {
        // With a visible saved identity attached, its username is shown through the title instead,
        // so the free-text field gets null.
        val localUsername = if (identityResolver.isLocalIdentityVisible(identity)) {
            null
        } else {
            identity?.username
        }

        // The inherited side uses isParentIdentityVisible, a separate check from
        // isInheritedIdentityVisible used for the titles.
        val remoteUsername = if (identityResolver.isParentIdentityVisible(remoteIdentity)) {
            null
        } else {
            remoteIdentity?.username
        }

        // The hint appears only when an inherited username exists and nothing local is typed. For
        // example, local "" and remote "admin" gives true, while local "root" gives false.
        val showHint = remoteUsername != null && localUsername.isNullOrBlank()

        viewState.setUsername(localUsername)
        viewState.setPublicKey(remoteUsername)
        viewState.setHost(groupTitle)
        viewState.setDeleteVisible(showHint)
    }

    private fun updatePasswordState(
        identity: Identity?,
        remoteIdentity: Identity?,
        groupTitle: String?,
        proxyMode: IdentityEditorLayout.IdentityMode,
    ) {
        val localPassword = if (identityResolver.isLocalIdentityVisible(identity)) {
            null
        } else {
            identity?.password
        }

        val remotePassword = if (identityResolver.isParentIdentityVisible(remoteIdentity)) {
            null
        } else {
            remoteIdentity?.password
        }

        val showHint = remotePassword != null && localPassword.isNullOrBlank()

        viewState.setPasswordText(localPassword)
        // The inherited password reaches the view only after maskPassword; the local one is passed
        // as typed.
        viewState.setPassphraseText(remotePassword?.let { maskPassword(it) })
        viewState.setPort(groupTitle)
        viewState.setSshAgentVisible(showHint)
        // Password entry is shown only in USERNAME mode, so IDENTITY and INVISIBLE hide it.
        viewState.setPasswordVisible(proxyMode == IdentityEditorLayout.IdentityMode.USERNAME)
    }

    private fun updateSshKeyState(
        identity: Identity?,
        remoteIdentity: Identity?,
        groupTitle: String?,
        proxyMode: IdentityEditorLayout.IdentityMode,
        animate: Boolean,
    ) {
        val localKey = if (identityResolver.isLocalIdentityVisible(identity)) {
            null
        } else {
            identity?.sshKey
        }

        val remoteKey = if (identityResolver.isParentIdentityVisible(remoteIdentity)) {
            null
        } else {
            remoteIdentity?.sshKey
        }

        val hasLocalKey = localKey != null
        // A local key always wins. For example, local null and an inherited key labelled "deploy"
        // sets the private key text to "deploy" and checks the agent box; with any local key the
        // inherited label is blanked to "".
        val showHints = !hasLocalKey && remoteKey != null

        viewState.setKeyName(localKey?.label.orEmpty())
        viewState.setPrivateKey(if (hasLocalKey) "" else remoteKey?.label.orEmpty())
        viewState.setKeyPrivateVisible(groupTitle.orEmpty())
        viewState.setAgentChecked(showHints)
        viewState.setAuthTypeIcon(
            if (hasLocalKey) {
                IdentityEditorLayout.AuthTypeIconState.Selected
            } else {
                IdentityEditorLayout.AuthTypeIconState.Empty
            },
            animate,
        )
        viewState.setKeySectionVisible(proxyMode == IdentityEditorLayout.IdentityMode.USERNAME)
    }

    fun onEnvironmentVariableAdded(c: Pair<String, String>) {
        presenterScope.launch {
            // Decodes, appends and re-encodes; a duplicate pair is appended again with no check.
            val entries = variablesCodec.fromJson(sshProperties.environmentVariables).toMutableList()
            entries.add(c)
            sshProperties.environmentVariables = variablesCodec.toJson(entries)
            viewState.setHostChainList(entries)
        }
    }

    fun onEnvironmentVariableEdited(c: Int, d: Pair<String, String>) {
        presenterScope.launch {
            val entries = variablesCodec.fromJson(sshProperties.environmentVariables).toMutableList()
            // An out-of-range index changes nothing, but the list is still re-encoded and re-sent
            // to the view.
            if (c in entries.indices) {
                entries[c] = d
            }
            sshProperties.environmentVariables = variablesCodec.toJson(entries)
            viewState.setHostChainList(entries)
        }
    }

    fun onEnvironmentVariableDeleteClicked(c: Int) {
        presenterScope.launch {
            val entries = variablesCodec.fromJson(sshProperties.environmentVariables).toMutableList()
            if (c in entries.indices) {
                entries.removeAt(c)
            }

            sshProperties.environmentVariables = variablesCodec.toJson(entries)
            viewState.setHostChainList(entries)
        }
    }

    fun onUsernameChanged(c: String) {
        presenterScope.launch {
            val isVisible = sshProperties.identity?.isVisible == true
            val currentUsername = sshProperties.identity?.username.orEmpty()
            // Skips unchanged input and any typing while a visible saved identity is attached. The
            // comparison uses the untrimmed text, so with "root" stored, typing "root " passes and
            // stores "root" again.
            if (currentUsername == c || isVisible) return@launch

            // The first typed character creates an empty Identity when none exists yet.
            sshProperties.identity = sshProperties.identity ?: Identity()
            sshProperties.identity?.username = c.trim()

            val identity = sshProperties.identity
            val remote = remoteProperties?.identity
            val remoteUsername = identityResolver.getInheritedUsername(identity, remote)
            // The hint returns when the field is cleared and the resolver finds a non-blank
            // inherited username.
            val showHint = c.isBlank() && !remoteUsername.isNullOrBlank()

            viewState.setDeleteVisible(showHint)
        }
    }

    fun onPasswordChanged(c: String) {
        presenterScope.launch {
            val identity = sshProperties.identity
            val currentPassword = identity?.password.orEmpty()
            if (currentPassword == c) return@launch

            sshProperties.identity = identity ?: Identity()
            // The password is stored exactly as typed, without the trimming applied to the
            // username.
            sshProperties.identity?.password = c

            val updatedIdentity = sshProperties.identity
            val remote = remoteProperties?.identity
            val remotePassword = identityResolver.getInheritedPassword(updatedIdentity, remote)
            val showHint = c.isBlank() && !remotePassword.isNullOrBlank()

            viewState.setSshAgentVisible(showHint)
        }
    }

    fun setCharset(c: String?) {
        presenterScope.launch {
            sshProperties.charset = c
        }
    }

    fun setColorScheme(c: String?) {
        presenterScope.launch {
            sshProperties.colorScheme = c
        }
    }

    fun bindProperties(
        c: SshProperties,
        d: SshProperties?,
        e: GroupDBModel?,
    ) {
        // This must run before the other handlers for their edits to reach the caller's
        // properties; the first render is not animated.
        presenterScope.launch {
            sshProperties = c
            remoteProperties = d
            group = e

            refreshIdentityViews(
                sshProperties.identity,
                remoteProperties?.identity,
                animate = false,
            )

            val environmentVariables = variablesCodec.fromJson(
                sshProperties.environmentVariables
            )

            viewState.setHostChainList(environmentVariables)
        }
    }

    fun onProxyEditorClicked() {
        presenterScope.launch {
            viewState.showProxy(
                sshProperties.proxy,
                selectedId,
            )
        }
    }

    fun onDetachIdentityClicked() {
        presenterScope.launch {
            // Re-binds the presenter's resolver so the name is unambiguous inside the coroutine
            // scope.
            val identityResolver = this@SshConfigEditorPresenter.identityResolver
            val isVisible = identityResolver.isInheritedIdentityVisible(
                sshProperties.identity,
                remoteProperties?.identity,
            )
            // While an inherited identity is showing, a blank Identity is set instead of null.
            sshProperties.identity = if (isVisible) Identity() else null

            refreshIdentityViews(
                sshProperties.identity,
                remoteProperties?.identity,
                animate = true,
            )
        }
    }

    fun onIdentitySelected(o: Any?) {
        presenterScope.launch {
            var localIdentity: Identity? = null
            // Any argument that is not an Identity, or whose local id has no database row, leaves
            // localIdentity null and so clears the local identity.
            val databaseIdentity = if (o is Identity) {
                identityAdapter.getItemByLocalId(o.id)
            } else {
                null
            }

            if (databaseIdentity != null) {
                var databaseKey: SshKeyDBModel? = null
                // The key is loaded only when the stored identity has an sshKeyId, converted to
                // Long for the adapter lookup.
                if (databaseIdentity.sshKeyId != null) {
                    databaseKey = sshKeyAdapter
                        .getItemByLocalId(databaseIdentity.sshKeyId.toLong())
                }

                // Rebuilds the identity from the database row rather than using the passed object,
                // then copies its title, database id and encryptedWith.
                localIdentity = Identity(
                    databaseIdentity.username,
                    databaseIdentity.password,
                    databaseKey,
                    true,
                ).apply {
                    title = databaseIdentity.title
                    id = databaseIdentity.idInDatabase
                    encryptedWith = databaseIdentity.encryptedWith
                }
            }

            sshProperties.identity = localIdentity

            refreshIdentityViews(
                sshProperties.identity,
                remoteProperties?.identity,
                animate = true,
            )
        }
    }

    fun onCredentialsModeChanged(c: String) {
        presenterScope.launch {
            // The mode change re-renders the whole identity section without animation.
            credentialsMode = c
            refreshIdentityViews(sshProperties.identity, remoteProperties?.identity, animate = false)
        }
    }

    fun onKeySelected(o: Any?) {
        presenterScope.launch {
            // Anything other than an SshKeyItem yields a null key, which clears the local key.
            val sshKeyItem = o as? SshKeyItem
            val sshKey = sshKeyItem?.let { sshKeyAdapter.getItemByLocalId(it.idInDatabase.toLong()) }

            if (sshProperties.identity == null) {
                sshProperties.identity = Identity()
            }

            // The identity is non-null here because of the check above.
            sshProperties.identity!!.sshKey = sshKey

            // Only the key section is redrawn, with the layout mode recomputed from the current
            // mode and identity.
            updateSshKeyViews(
                sshProperties.identity,
                remoteProperties?.identity,
                getGroupTitle(),
                computeIdentityLayout(
                    isMultikeyMode(credentialsMode),
                    identityResolver.isLocalIdentityVisible(sshProperties.identity),
                    identityResolver.isInheritedIdentityVisible(sshProperties.identity, remoteProperties?.identity),
                ),
                animate = true,
            )
        }
    }

    fun onDetachKeyClicked() {
        presenterScope.launch {
            val remoteKey = remoteProperties?.identity?.sshKey
            // An absent identity is left absent; the view is then set exactly as updateSshKeyState
            // would render it with no local key.
            sshProperties.identity?.sshKey = null

            viewState.setKeyName("")
            viewState.setPrivateKey(remoteKey?.label.orEmpty())
            viewState.setAgentChecked(remoteKey != null)
            viewState.setAuthTypeIcon(IdentityEditorLayout.AuthTypeIconState.Empty, true)
        }
    }

    fun refresh() {
        presenterScope.launch { viewState.showIdentityId(selectedId) }
    }

    fun onSnippetEditorClicked() {
        presenterScope.launch { viewState.showStartupSnippet(selectedId) }
    }

    fun onClearInheritedEditors() {
        presenterScope.launch {
            // Nothing happens without a local identity.
            val identity = sshProperties.identity ?: return@launch

            val keyEncrypted = identity.sshKey?.encryptedWith != null
            val identityEncrypted = identity.encryptedWith != null

            if (selectedId != null) {
                // The first matching branch wins. With selectedId set and mode
                // "credentials_sharing" the key is always cleared. An identity with id -1 is
                // cleared only if the identity itself is encrypted, so an encrypted key alone is
                // not cleared there. Any other id is cleared when its key is encrypted.
                when {
                    credentialsMode == "credentials_sharing" ->
                        clearIdentitySshKey()

                    identity.id == -1L ->
                        if (identityEncrypted) clearIdentitySshKey()

                    keyEncrypted ->
                        clearIdentitySshKey()
                }
            } else if (identityEncrypted || keyEncrypted) {
                clearIdentitySshKey()
            }
        }
    }

    fun clearIdentitySshKey() {
        presenterScope.launch {
            // A visible saved identity is swapped for a fresh one before the key is dropped, so
            // the selected saved identity object is left unmodified.
            if (sshProperties.identity == null || sshProperties.identity!!.isVisible) {
                sshProperties.identity = Identity()
            }

            sshProperties.identity!!.sshKey = null

            refreshIdentityViews(
                sshProperties.identity,
                remoteProperties?.identity,
                animate = true,
            )
        }
    }

    fun onMultikeyClicked() {
        presenterScope.launch { viewState.showKeyPicker() }
    }

    fun onCharsetEditorClicked() {
        presenterScope.launch { viewState.openCharsetPicker() }
    }

    fun onIdentityContainerClicked() {
        presenterScope.launch {
            // The identity picker opens only when no visible local identity is attached.
            if (identityResolver.isLocalIdentityVisible(sshProperties.identity)) return@launch
            onAttachIdentityClicked()
        }
    }

    fun onColorSchemeEditorClicked() {
        presenterScope.launch { viewState.openColorSchemePicker() }
    }

    fun onSaveStateChanged(
        c: Boolean,
        d: Boolean,
    ) {
        presenterScope.launch {
            // The first flag drives title visibility and the second drives proxy visibility.
            viewState.setTitleVisible(c)
            viewState.setProxyVisible(d)
        }
    }

    fun onHostChainEditorClicked() {
        presenterScope.launch { viewState.showIdentityDeleted(selectedId) }
    }

    fun onCredentialsModeSelectorClicked() {
        presenterScope.launch {
            viewState.setSelectionChecked(
                VaultFlowData(
                    selectedId,
                    false,
                    "Move",
                    false,
                    true,
                    false,
                    selectedId,
                ),
                true,
            )
        }
    }

    fun onEnvironmentVariableClicked(c: Int) {
        presenterScope.launch {
            val entries = variablesCodec.fromJson(sshProperties.environmentVariables)

            // Rejects negative and past-end indices before encoding.
            if (c < 0 || c > entries.lastIndex) return@launch

            // Only the clicked pair is sent, wrapped in a one-element list; a null encoding aborts
            // the editor launch.
            val encoded = variablesCodec.toJson(listOf(entries[c])) ?: return@launch
            viewState.showEnvironmentVariableEditor(encoded, c)
        }
    }

    fun onAttachIdentityClicked() {
        presenterScope.launch {
            // Edit rights are granted only with a selectedId and the "credentials_sharing" mode.
            val allowEdit = isCredentialsSharingEnabledNow()

            viewState.showIdentityPicker(selectedId, allowEdit)
        }
    }

    fun onAttachKeyClicked() {
        presenterScope.launch {
            val allowEdit = isCredentialsSharingEnabledNow()

            viewState.showSshKeyPicker(selectedId, allowEdit)
        }
    }

    fun onKeySectionClicked() {
        presenterScope.launch {
            val identity = sshProperties.identity

            // The key picker opens when there is no identity, a visible saved identity, or no key
            // yet; otherwise the click does nothing.
            if (identity == null || identity.isVisible || identity.sshKey == null) {
                onAttachKeyClicked()
            }
        }
    }

    override fun isEditAllowed(): Boolean {
        // Only a non-visible local identity is validated. A null or visible identity always allows
        // editing, while a hidden one returns HostValidator's verdict on its username.
        val identity = sshProperties.identity.takeIf { it?.isVisible == false }
        if (identity != null) {
            return HostValidator.isUsernameValid(identity.username)
        }
        return true
    }

    fun onAddEnvironmentVariableClicked() {
        presenterScope.launch {
            viewState.openCreateVariableScreen()
        }
    }

    fun onEditorReset() {
        presenterScope.launch {
            // Performs the same two calls as onBackPressed.
            viewState.setLoading(false)
            viewState.setLoadingVisible(false)
        }
    }

    private fun isMultikeyMode(s: String): Boolean =
        s == "multikey"

    private fun isCredentialsSharingEnabledNow(): Boolean {
        // Both conditions are required, so this is false for any other mode or when nothing is
        // selected.
        return selectedId != null &&
            credentialsMode == "credentials_sharing"
    }

    private fun getSharedKeyText(): String = sharedKeyValue

    /**
     * This wrapper is the re-render path used by the handlers that change the identity.
     */
    private fun refreshIdentityViews(
        identity: Identity?,
        remoteIdentity: Identity?,
        animate: Boolean,
    ) {
        updateIdentityViews(identity, remoteIdentity, animate)
    }

    private fun updateSshKeyViews(
        identity: Identity?,
        remoteIdentity: Identity?,
        groupTitle: String,
        proxyMode: IdentityEditorLayout.IdentityMode,
        animate: Boolean,
    ) {
        updateSshKeyState(identity, remoteIdentity, groupTitle, proxyMode, animate)
    }

    /** The layout shows or masks the password itself; nothing of it is stored. */
    fun onRevealPasswordChanged(active: Boolean) {
        presenterScope.launch { viewState.setPasswordVisible(true) }
    }

    /** Leaving the editor drops the progress lines of pickers still loading. */
    fun onBackPressed() {
        // Clears both loading flags on the view.
        presenterScope.launch {
            viewState.setLoading(false)
            viewState.setLoadingVisible(false)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
    }

    override fun attachView(view: IdentityEditorView) {
        // Attachment goes through the base class's attachConfigView, not super.attachView.
        super.attachConfigView(view)
    }
}
