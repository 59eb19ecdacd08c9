/*
 * Turns a host's own Telnet properties, the properties its group passes down and the group itself
 * into the editor's credentials rows. updateProperties stores all three; the detach, pick, reset
 * and mode handlers then change telnetProperties.identity and call refreshIdentityViews, which
 * recomputes mode, fields, hints, key state and enabled flags from scratch. Typed text and key
 * detach act only on own credentials that are not a keychain identity, while a keychain pick
 * replaces the identity with a copy built from the database. Every handler does its work inside a
 * presenterScope coroutine.
 */
package com.server.auditor.ssh.client.presenters

import app.ssh.keys.SshKeyItem
import com.server.auditor.ssh.client.contracts.TelnetConfigEditorView
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.properties.TelnetProperties
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout
import core.DatabaseManager
import kotlinx.coroutines.launch
import moxy.presenterScope
import sshconfig.IdentityInheritanceResolver
import utils.isEmptyIdentity
import vaultflow.VaultFlowData

/**
 * Presenter for the Telnet config editor. It keeps the host's (or group's) own Telnet properties,
 * the ones its group gives and the group, and shows the credentials rows from them: the own
 * username, password, key or keychain identity, else the group's as hints.
 */
class TelnetConfigEditorPresenter : BaseConfigEditorPresenter<TelnetConfigEditorView>() {
    /**
     * Taken from the DatabaseManager singleton once, when the presenter is built, and used only to
     * resolve keychain picks.
     */
    private val databaseManager: DatabaseManager = DatabaseManager.getInstance()
    private val identityAdapter: IdentityDBAdapter = databaseManager.getIdentityDBAdapter()
    private val sshKeyAdapter: SshKeyDBAdapter = databaseManager.getSshKeyDBAdapter()
    private val identityResolver = IdentityInheritanceResolver()

    /**
     * Empty properties until updateProperties hands in the edited ones, which the handlers then
     * change in place.
     */
    private var telnetProperties = TelnetProperties()
    /**
     * Null when no group properties are given; then every inherited hint and key is null.
     */
    private var remoteProperties: TelnetProperties? = null
    /**
     * Only its title is read, for the inherited labels; with no group or no title the label is an
     * empty string.
     */
    private var group: GroupDBModel? = null
    /**
     * Only "multikey" changes behaviour, by hiding the identity row; any other string, the default
     * included, is treated the same.
     */
    private var credentialsMode: String = "no_credentials_sharing"
    /**
     * Primary enables username and password, secondary enables auth and key; they are kept here so
     * every refresh applies them again.
     */
    private var primaryAvailable = true
    private var secondaryAvailable = true

    override fun isEditAllowed(): Boolean = true

    /** The edited properties (kept by reference), the group's and the group, shown anew. */
    fun updateProperties(properties: TelnetProperties, inherited: TelnetProperties?, groupModel: GroupDBModel?) {
        presenterScope.launch {
            telnetProperties = properties
            remoteProperties = inherited
            group = groupModel
            refreshIdentityViews(false)
        }
    }

    /**
     * Rebuilds every credentials row from the stored fields, so it is safe to call after any
     * change; animate reaches only the identity icon.
     */
    private fun refreshIdentityViews(animate: Boolean) {
        val identity = telnetProperties.identity
        val remoteIdentity = remoteProperties?.identity
        val groupTitle = group?.title.orEmpty()
        val multikey = credentialsMode == "multikey"
        val localVisible = identityResolver.isLocalIdentityVisible(identity)
        val inheritedVisible = identityResolver.isInheritedIdentityVisible(identity, remoteIdentity)
        // Multikey overrides everything; otherwise a visible own or inherited identity gives
        // IDENTITY and anything else gives USERNAME. Example: mode "multikey" with a linked
        // identity still gives INVISIBLE.
        val mode = when {
            multikey -> IdentityEditorLayout.IdentityMode.INVISIBLE
            localVisible || inheritedVisible -> IdentityEditorLayout.IdentityMode.IDENTITY
            else -> IdentityEditorLayout.IdentityMode.USERNAME
        }
        viewState.setCredentialsModeText(credentialsMode)
        viewState.setCredentialsModeSelected(mode)
        viewState.setIdentityVisible(mode != IdentityEditorLayout.IdentityMode.INVISIBLE)
        // The identity is named by its title, or by its username when the title is null or blank:
        // title "  " and username "root" give "root". The own identity comes before the group's.
        viewState.setIdentityHint(
            if (localVisible) identity?.title?.takeIf { it.isNotBlank() } ?: identity?.username
            else if (inheritedVisible) remoteIdentity?.title?.takeIf { it.isNotBlank() } ?: remoteIdentity?.username
            else null
        )

        // Own values go into the fields; the group's show as hints while the own field is empty.
        val localUsername = if (localVisible) null else identity?.username
        // When isParentIdentityVisible holds for the group's identity, its username, password and
        // key give no hint.
        val remoteUsername = if (identityResolver.isParentIdentityVisible(remoteIdentity)) null else remoteIdentity?.username
        viewState.setUsername(localUsername)
        // The group's username shows only while the own field is null or blank: own "" with group
        // "root" shows "root", own "admin" shows no hint.
        viewState.showUsernameHint(remoteUsername?.takeIf { localUsername.isNullOrBlank() })
        viewState.showInheritedUsername(groupTitle)

        val localPassword = if (localVisible) null else identity?.password
        val remotePassword = if (identityResolver.isParentIdentityVisible(remoteIdentity)) null else remoteIdentity?.password
        viewState.setPasswordText(localPassword)
        // Same rule as for the username, but the group's password reaches the view only through
        // maskPassword.
        viewState.showPasswordHint(remotePassword?.takeIf { localPassword.isNullOrBlank() }?.let { maskPassword(it) })
        viewState.showInheritedPassword(groupTitle)
        viewState.setAuthVisible(mode == IdentityEditorLayout.IdentityMode.USERNAME)

        val localKey = if (localVisible) null else identity?.sshKey
        val remoteKey = if (identityResolver.isParentIdentityVisible(remoteIdentity)) null else remoteIdentity?.sshKey
        // Own key label first, then the group's; with neither the hint is null.
        viewState.setKeyHint(localKey?.label ?: remoteKey?.label)
        viewState.showInheritedKey(groupTitle)
        // True only when the key comes from the group and the own credentials have none.
        viewState.setIdentityHasKey(localKey == null && remoteKey != null)
        viewState.setIdentityIcon(
            if (localKey != null) IdentityEditorLayout.AuthTypeIconState.Selected
            else IdentityEditorLayout.AuthTypeIconState.Empty,
            animate,
        )
        viewState.setKeyVisible(mode == IdentityEditorLayout.IdentityMode.USERNAME)
        // Availability is applied last, after all rows are filled.
        applyAvailability()
    }

    private fun applyAvailability() {
        viewState.setUsernameEnabled(primaryAvailable)
        viewState.setPasswordEnabled(primaryAvailable)
        viewState.setAuthEnabled(secondaryAvailable)
        viewState.setKeyEnabled(secondaryAvailable)
    }

    fun onUsernameChanged(username: String) {
        presenterScope.launch {
            val identity = telnetProperties.identity
            // A keychain identity is not edited in place; unchanged text changes nothing.
            if (identity?.isVisible == true || identity?.username.orEmpty() == username) return@launch
            // The stored text is trimmed, but the check above compares untrimmed text: stored
            // "root" and typed "root " store "root" again. With no identity and empty text, the
            // early return leaves identity null.
            telnetProperties.identity = (identity ?: Identity()).apply { this.username = username.trim() }
            // Only the username hint is redrawn, showing the inherited value while the typed text
            // is blank.
            viewState.showUsernameHint(
                identityResolver.getInheritedUsername(telnetProperties.identity, remoteProperties?.identity)
                    ?.takeIf { username.isBlank() }
            )
        }
    }

    fun onPasswordChanged(password: String) {
        presenterScope.launch {
            val identity = telnetProperties.identity
            if (identity?.isVisible == true || identity?.password.orEmpty() == password) return@launch
            // Unlike the username, the password is stored untrimmed.
            telnetProperties.identity = (identity ?: Identity()).apply { this.password = password }
            viewState.showPasswordHint(
                identityResolver.getInheritedPassword(telnetProperties.identity, remoteProperties?.identity)
                    ?.takeIf { password.isBlank() }?.let { maskPassword(it) }
            )
        }
    }

    fun onRevealPasswordChanged(revealed: Boolean) {
        presenterScope.launch { viewState.setPasswordRevealed(revealed) }
    }

    /** The keychain opens with the identity picked now marked. */
    fun onAttachIdentityClicked() {
        // Only a keychain identity's id is passed and own credentials give null; the true flag
        // sets this path apart from the multikey and key buttons.
        presenterScope.launch { viewState.onIdentityChanged(telnetProperties.identity?.takeIf { it.isVisible }?.id, true) }
    }

    fun onIdentityContainerClicked() = onAttachIdentityClicked()

    fun onMultikeyClicked() {
        presenterScope.launch { viewState.onIdentityChanged(null, false) }
    }

    fun onAttachKeyClicked() {
        presenterScope.launch { viewState.onIdentityChanged(null, false) }
    }

    fun onDetachIdentityClicked() {
        presenterScope.launch {
            telnetProperties.identity = null
            refreshIdentityViews(true)
        }
    }

    fun onDetachKeyClicked() {
        presenterScope.launch {
            // A keychain identity keeps its key, because the key is dropped only from own
            // credentials; the redraw runs in either case.
            telnetProperties.identity?.takeIf { !it.isVisible }?.sshKey = null
            refreshIdentityViews(true)
        }
    }

    /** A keychain identity is linked as it is stored; a key goes into the own credentials. */
    fun onKeychainItemSelected(item: Any?) {
        presenterScope.launch {
            when (item) {
                is Identity -> {
                    // An id with no stored identity ends the coroutine before the redraw, so the
                    // form stays as it was.
                    val stored = identityAdapter.getItemByLocalId(item.id) ?: return@launch
                    // The stored key id is converted to Long for the lookup; with no key id the
                    // identity gets a null key.
                    val key: SshKeyDBModel? = stored.sshKeyId?.let { sshKeyAdapter.getItemByLocalId(it.toLong()) }
                    // A new Identity is built instead of reusing the stored one, with title,
                    // database id and encryptedWith copied over.
                    telnetProperties.identity = Identity(stored.username, stored.password, key, true).apply {
                        title = stored.title
                        id = stored.idInDatabase
                        encryptedWith = stored.encryptedWith
                    }
                }
                is SshKeyItem -> {
                    val key = sshKeyAdapter.getItemByLocalId(item.idInDatabase.toLong())
                    // A key picked over a keychain identity replaces it with new own credentials
                    // that hold only that key; existing own credentials keep their username and
                    // password.
                    val identity = telnetProperties.identity?.takeIf { !it.isVisible } ?: Identity()
                    identity.sshKey = key
                    telnetProperties.identity = identity
                }
            }
            // Any other item type changes nothing but is still redrawn.
            refreshIdentityViews(true)
        }
    }

    fun onCharsetClicked() {
        presenterScope.launch { viewState.showCharsetSelector() }
    }

    fun onCharsetSelected(charset: String) {
        // Charset and colour scheme are only stored in the properties; no view update follows.
        presenterScope.launch { telnetProperties.charset = charset }
    }

    fun onColorSchemeClicked() {
        presenterScope.launch { viewState.showColorSchemeSelector() }
    }

    fun onColorSchemeSelected(colorScheme: String) {
        presenterScope.launch { telnetProperties.colorScheme = colorScheme }
    }

    fun onCredentialsModeSelectorClicked() {
        presenterScope.launch {
            viewState.onVaultSelected(VaultFlowData(selectedId, false, "Move", false, true, false, selectedId), true)
        }
    }

    fun onCredentialsModeChanged(mode: String) {
        presenterScope.launch {
            credentialsMode = mode
            refreshIdentityViews(false)
        }
    }

    fun onRefreshCredentials() {
        presenterScope.launch { refreshIdentityViews(false) }
    }

    fun onResetCredentials() {
        presenterScope.launch {
            // Clears the identity as detach does, but redraws without animation.
            telnetProperties.identity = null
            refreshIdentityViews(false)
        }
    }

    fun onCredentialsAvailabilityChanged(primary: Boolean, secondary: Boolean) {
        presenterScope.launch {
            primaryAvailable = primary
            secondaryAvailable = secondary
            // Only the enabled flags are applied again; the rows are not redrawn.
            applyAvailability()
        }
    }

    /** Typed credentials that hold nothing are not kept. */
    fun onSaveConfig() {
        presenterScope.launch {
            if (isEmptyIdentity(telnetProperties.identity)) {
                telnetProperties.identity = null
            }
        }
    }
}
