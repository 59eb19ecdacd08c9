/*
 * Loads the given entity identifiers into per-kind sections on the IO dispatcher and selects every
 * row; the user then toggles rows by section index and row index. Sharing marks the state in
 * progress, moves the selected models into the first non-default vault key whose role is not
 * "Member", starts a full sync, and sends a Shared event carrying only the selected rows. Screen
 * state lives in one MutableStateFlow, while one-off outcomes go through a buffered channel read
 * as a flow. The share request is remembered so retryLastRequest can run it again.
 */
package com.server.auditor.ssh.client.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.credentials.CredentialsMover
import app.di.ServiceContainer
import app.vault.ui.VaultRepositoryHolder
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.SetupTalmeLioShareEntitiesSectionType
import com.server.auditor.ssh.client.models.TypedEntityIdentifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The entities a team vault setup offers to share, grouped by kind, all chosen at first. Share
 * moves the chosen ones into the account's team vault and syncs them to the server.
 */
class SetupTeamVaultEntitiesToShareScreenViewModel(
    private val entities: List<TypedEntityIdentifier>,
    private val analyticsFunnelId: String,
    private val invitedCount: Int,
) : ViewModel() {

    /** Which step of the setup this is: the third after an invitation step, else the second. */
    sealed class Step {
        data object First : Step()
        data object Second : Step()
    }

    /**
     * selectedItems maps a section's position in sections to the row positions chosen in it, so
     * its keys only make sense against the sections list of the same state.
     */
    data class UiState(
        val sections: List<SetupTalmeLioShareEntitiesSectionType> = emptyList(),
        val selectedItems: Map<Int, Set<Int>> = emptyMap(),
        val isInProgress: Boolean = false,
        val step: Step = Step.Second,
    )

    sealed class Event {
        data class Shared(val invitedCount: Int, val sections: List<SetupTalmeLioShareEntitiesSectionType>) : Event()
        data object InternalError : Event()
        data class Close(val resultCode: Int) : Event()
        data object Back : Event()
    }

    /**
     * The step is chosen once: with invitedCount 2 it is First, with 0 it is Second.
     */
    private val state = MutableStateFlow(UiState(step = if (invitedCount > 0) Step.First else Step.Second))
    val uiState: StateFlow<UiState> = state

    /**
     * BUFFERED lets the share coroutine send without waiting for a collector, up to the buffer
     * size; receiveAsFlow hands each event to a single collector.
     */
    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    /**
     * Set only by onShareButtonClicked, so a retry before the first share does nothing.
     */
    private var lastRequest: (() -> Unit)? = null

    init {
        // Until this finishes, the state has no sections and no selection, so a share in that
        // window moves nothing.
        viewModelScope.launch {
            val sections = withContext(Dispatchers.IO) { loadSections() }
            // Every row starts selected: sections of sizes 3 and 1 give {0: {0,1,2}, 1: {0}}.
            state.value = state.value.copy(
                sections = sections,
                selectedItems = sections.indices.associateWith { index -> sections[index].items.indices.toSet() },
            )
        }
    }

    private fun loadSections(): List<SetupTalmeLioShareEntitiesSectionType> {
        val container = ServiceContainer.getInstance()
        // Keeps only identifiers of the given class and drops ids the adapter returns null for, so
        // an entity that is no longer found is left out of its section.
        fun <T> load(type: Class<*>, find: (Long) -> T?): List<T> =
            entities.filter { it.type == type }.mapNotNull { find(it.id) }
        // Empty sections are filtered out after this list is built, so section indices are
        // positions in the filtered list, not in this fixed order.
        return listOf(
            SetupTalmeLioShareEntitiesSectionType.Hosts(load(HostDBModel::class.java) { container.hostDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.Groups(load(GroupDBModel::class.java) { container.groupDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.SshKeys(load(SshKeyDBModel::class.java) { container.sshKeyDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.Identities(load(IdentityDBModel::class.java) { container.identityDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.Snippets(load(SnippetDBModel::class.java) { container.snippetDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.SnippetPackages(load(SnippetPackageDBModel::class.java) { container.snippetPackageDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.PortForwardings(load(RuleDBModel::class.java) { container.pfRulesDBAdapter.getItemByLocalId(it) }),
            SetupTalmeLioShareEntitiesSectionType.KnownHosts(load(KnownHostsDBModel::class.java) { container.knownHostsDBAdapter.getItemByLocalId(it) }),
        ).filter { it.items.isNotEmpty() }
    }

    fun toggleSectionItemSelection(sectionIndex: Int, itemIndex: Int) {
        val current = state.value
        // A section with no entry yet counts as having nothing selected.
        val selected = current.selectedItems[sectionIndex].orEmpty()
        // Toggling flips one row: with {0,2}, row 2 gives {0} and row 1 gives {0,1,2}.
        val updated = if (itemIndex in selected) selected - itemIndex else selected + itemIndex
        // Adding a pair to the map replaces that section's set and leaves the other sections
        // untouched.
        state.value = current.copy(selectedItems = current.selectedItems + (sectionIndex to updated))
    }

    fun onShareButtonClicked() {
        // The share is remembered before it runs, so a retry repeats it with whatever selection
        // the state holds at that later time.
        lastRequest = ::share
        share()
    }

    fun retryLastRequest() {
        lastRequest?.invoke()
    }

    fun onBackButtonPressed() {
        viewModelScope.launch { eventChannel.send(Event.Back) }
    }

    private fun share() {
        val current = state.value
        // The flag is set before the coroutine launches, so a second tap sees it at once and
        // cannot start a second move.
        if (current.isInProgress) return
        state.value = current.copy(isInProgress = true)
        viewModelScope.launch {
            // Only the chosen rows of each section are shared; the success screen lists them.
            val chosen = current.sections.mapIndexed { index, section ->
                val rows = current.selectedItems[index].orEmpty()
                section to section.items.filterIndexed { row, _ -> row in rows }
            }
            // Flattened in section order into one list of mixed model kinds for a single move.
            val models: List<SyncableModel> = chosen.flatMap { it.second }
            // If no key qualifies, the share stops with InternalError and nothing is moved.
            val teamVaultId = VaultRepositoryHolder.getAllKeys().firstOrNull { !it.isDefault && it.role != "Member" }?.folderId
            if (teamVaultId == null) {
                state.value = state.value.copy(isInProgress = false)
                eventChannel.send(Event.InternalError)
                return@launch
            }
            // With nothing selected, no move or sync runs, but Shared is still sent, carrying no
            // sections.
            if (models.isNotEmpty()) {
                withContext(Dispatchers.IO) {
                    // The full sync is started only after this move call returns.
                    CredentialsMover.awaitMoveResult(teamVaultId, models, "no_credentials_sharing", analyticsFunnelId)
                }
                ServiceContainer.getInstance().syncServiceHelper.startFullSync()
            }
            // The state is reread here rather than reusing current, so a selection changed during
            // the move is kept.
            state.value = state.value.copy(isInProgress = false)
            // withItems turns sections whose selection came out empty into null, and mapNotNull
            // drops them.
            eventChannel.send(Event.Shared(invitedCount, chosen.mapNotNull { (section, items) -> section.withItems(items) }))
        }
    }

    /**
     * Returns a copy of the same section kind holding the given rows, or null when there are none.
     * The unchecked casts hold because the rows were filtered from this same section's items.
     */
    private fun SetupTalmeLioShareEntitiesSectionType.withItems(items: List<SyncableModel>): SetupTalmeLioShareEntitiesSectionType? {
        if (items.isEmpty()) return null
        @Suppress("UNCHECKED_CAST")
        return when (this) {
            is SetupTalmeLioShareEntitiesSectionType.Hosts -> copy(items = items as List<HostDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.Groups -> copy(items = items as List<GroupDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.Snippets -> copy(items = items as List<SnippetDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.SnippetPackages -> copy(items = items as List<SnippetPackageDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.PortForwardings -> copy(items = items as List<RuleDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.Identities -> copy(items = items as List<IdentityDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.SshKeys -> copy(items = items as List<SshKeyDBModel>)
            is SetupTalmeLioShareEntitiesSectionType.KnownHosts -> copy(items = items as List<KnownHostsDBModel>)
        }
    }
}
