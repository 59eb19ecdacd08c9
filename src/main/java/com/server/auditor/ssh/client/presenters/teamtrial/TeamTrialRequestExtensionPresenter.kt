/*
 * Runs a four-stage progress screen for a team trial extension request: it counts joined members,
 * then shared groups, then shared hosts, and finally fetches the trial request outcome, pushing
 * each result to the view. The stages are chained through the view, since each load only shows its
 * result and the next load starts after a pause when the view calls onInvitationsFinished,
 * onGroupsFinished or onHostsFinished. The step field records the current stage and decides both
 * where restarts begin and which section a fallback result fills. When no shared groups or hosts
 * are found locally, it syncs team keys, builds decryption parameters and decrypts the sync tree
 * to count groups and hosts, caching both counts behind isLoaded so the hosts stage can reuse
 * them.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import keys.AesCipher
import android.util.Base64
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialRequestExtensionView
import com.server.auditor.ssh.client.fragments.team.dialogs.TeamTrialRequestExtensionScreen.ColorScheme
import app.crypto.KeyPairCrypto
import app.crypto.MemberCrypto
import app.hostmenu.DateParser
import app.sync.decrypt.GroupFullDataDecryptor
import app.sync.decrypt.HostFullDataDecryptor
import app.di.ServiceContainer
import app.di.ServiceLocator
import groups.SharedGroupIdsProvider
import hosts.SharedHostIdsProvider
import app.sync.keys.AesEncryptionParams
import keys.EncryptedKeyData
import keys.KeyDecryptionParams
import keys.TeamKeyParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import soldezo.BulkDataFetcher
import soldezo.KeyValidationRepository
import soldezo.TeamKeyRepository
import soldezo.SyncResult
import soldezo.TeamMembersCountStorage
import soldezo.TrialExtensionRepository
import app.hosts.sorting.DateFormatHelper
import trialextension.S3TreeNode
import trialextension.SyncTreeFetcher
import app.accounts.VaultsUseCase
import app.vault.ui.keyContentBytes
import app.vault.ui.keyId
import java.util.Calendar
import java.util.Date

class TeamTrialRequestExtensionPresenter : MvpPresenter<TeamTrialRequestExtensionView>() {

    /**
     * Stages in run order Invitations, Groups, Hosts, Icon, where Icon is the final trial-request
     * outcome.
     */
    sealed class Step {
        object Icon : Step()
        object Groups : Step()
        object Hosts : Step()
        object Invitations : Step()
    }

    private val termiusStorage = TermiusStorage.getInstance()
    private val syncApiClientFactory = ServiceLocator.syncApiClientFactory
    /**
     * Fetches the trial request outcome used by loadTrialRequest.
     */
    private val trialRequestNode = S3TreeNode(TrialExtensionRepository(syncApiClientFactory))
    /**
     * Supplies the joined-member count for the invitations stage, reading on the IO dispatcher.
     */
    private val teamMembersCountStorage = TeamMembersCountStorage(
        termiusStorage.getKeyValueStorage(),
        Dispatchers.IO
    )
    /**
     * Local lookups of shared group and host ids, tried before the sync-tree fallback.
     */
    private val sharedGroupIds = SharedGroupIdsProvider(ServiceContainer.getInstance().groupDBRepository)
    private val sharedHostIds = SharedHostIdsProvider(ServiceContainer.getInstance().hostDBAdapter)

    /**
     * Current stage. Each load function sets it first, so startAnimation restarts from it and
     * showEmptyState and applyTreeResult use it to pick which section to fill.
     */
    private var step: Step = Step.Invitations
    /**
     * Kept so onTrialExtendedUntil and onRejected can report the member count long after the
     * invitations stage.
     */
    private var membersJoined = 0
    private var groupsCount = 0
    private var hostsCount = 0
    /**
     * Set once a sync-tree fetch has run, whether it succeeded or fell back to empty, meaning the
     * stored counts came from that fetch. loadHosts then shows hostsCount without loading again.
     */
    private var isLoaded: Boolean = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initProgress()
        // Starts the chain with the invitations stage after one pause, and later stages wait for
        // the view's ring-finished callbacks.
        presenterScope.launch {
            delay(ANIMATION_DELAY_MS)
            loadInvitations()
        }
    }

    // ── Loops ────────────────────────────────────────────────────────────────

    fun startAnimation() {
        // Restarts from the current step by resetting the current section and every later one to
        // their loading look, while earlier sections stay as they are, then runs that step's load
        // after a pause. For example, with step Hosts only the hosts and icon sections are reset.
        presenterScope.launch {
            when (step) {
                Step.Invitations -> {
                    showInvitationsLoading()
                    showGroupsLoading()
                    showHostsLoading()
                    showIconLoading()
                    delay(ANIMATION_DELAY_MS)
                    loadInvitations()
                }

                Step.Groups -> {
                    showGroupsLoading()
                    showHostsLoading()
                    showIconLoading()
                    delay(ANIMATION_DELAY_MS)
                    loadGroups()
                }

                Step.Hosts -> {
                    showHostsLoading()
                    showIconLoading()
                    delay(ANIMATION_DELAY_MS)
                    loadHosts()
                }

                Step.Icon -> {
                    showIconLoading()
                    delay(ANIMATION_DELAY_MS)
                    loadTrialRequest()
                }
            }
        }
    }

    // ── Loading steps ────────────────────────────────────────────────────────

    private fun loadInvitations() {
        presenterScope.launch {
            step = Step.Invitations
            viewState.setInvitationsIndeterminate(true)
            val members = teamMembersCountStorage.getTeamMembersCount()
            // Only shows the count, and moving on to groups waits for onInvitationsFinished.
            showMembersJoined(members)
        }
    }

    private fun loadGroups() {
        presenterScope.launch {
            step = Step.Groups
            viewState.setGroupsIndeterminate(true)
            val sharedGroups = sharedGroupIds.loadSharedGroupIds()
            // A non-empty shared list wins and leaves isLoaded false, so loadHosts still queries
            // shared hosts itself.
            if (sharedGroups.isNotEmpty()) {
                groupsCount = sharedGroups.size
                showGroupsResult(groupsCount)
            } else {
                loadPersonalKeyStatus()
            }
        }
    }

    private suspend fun loadPersonalKeyStatus() {
        val fetcher = createSyncTreeFetcher()
        // A null fetcher, from a missing API key, a failed key sync or no default vault key, ends
        // in showEmptyState just like any non-success result.
        val result = fetcher?.fetch()
        when (result) {
            is SyncTreeFetcher.Result.Success -> applyTreeResult(result.groupIds, result.hostIds)
            else -> showEmptyState()
        }
    }

    /**
     * Ends the fallback with zero. At the Groups step zero groups are shown, and at every other
     * step the host count is zeroed and shown.
     */
    private fun showEmptyState() {
        isLoaded = true
        when (step) {
            Step.Groups -> {
                groupsCount = 0
                showGroupsResult(0)
            }
            Step.Invitations,
            Step.Hosts,
            Step.Icon -> {
                hostsCount = 0
                showHostsResult(0)
            }
        }
    }

    /**
     * One fetch yields both lists, so both counts are stored but only the section for the current
     * step is shown, and loadHosts shows the stored hostsCount later through isLoaded. Null ids
     * still count, so [1, null] gives 2.
     */
    private fun applyTreeResult(groupIds: List<Long?>, hostIds: List<Long?>) {
        isLoaded = true
        groupsCount = groupIds.size
        hostsCount = hostIds.size
        when (step) {
            Step.Groups -> showGroupsResult(groupsCount)
            Step.Hosts,
            Step.Icon -> showHostsResult(hostsCount)
            Step.Invitations -> showHostsResult(hostsCount)
        }
    }

    private fun loadHosts() {
        presenterScope.launch {
            step = Step.Hosts
            viewState.setHostsIndeterminate(true)

            // Reuses counts from a sync-tree fetch made during the groups stage instead of
            // fetching again.
            if (isLoaded) {
                showHostsResult(hostsCount)
                return@launch
            }

            val sharedHosts = sharedHostIds.loadSharedHostIds()
            if (sharedHosts.isNotEmpty()) {
                hostsCount = sharedHosts.size
                showHostsResult(hostsCount)
            } else {
                loadPersonalKeyStatus()
            }
        }
    }

    private fun loadTrialRequest() {
        presenterScope.launch {
            step = Step.Icon
            viewState.setIconIndeterminate(true)
            // Extended shows the end date and starts a sync, Completed shows a warning state, and
            // Failed or Unavailable show an error and leave the screen.
            when (val result = trialRequestNode.fetchTrialRequest()) {
                is S3TreeNode.Result.Extended -> {
                    showTrialExtended(result.date)
                }

                S3TreeNode.Result.Completed -> {
                    showCompleted()
                }

                is S3TreeNode.Result.Failed,
                S3TreeNode.Result.Unavailable -> {
                    showErrorAndNavigate()
                }
            }
        }
    }

    // ── Show results ─────────────────────────────────────────────────────────

    private fun showGroupsResult(groups: Int) {
        // Fills the groups ring to 100 and shows the count, and the chain continues only when
        // onGroupsFinished is called.
        viewState.setGroupsScheme(ColorScheme.PrimaryScheme)
        viewState.setGroupsProgress(100)
        viewState.showGroupsShared(groups)
        viewState.setGroupsCreatedVisible(true)
        viewState.resetGroupsRing()
    }

    private fun showHostsResult(hosts: Int) {
        viewState.setHostsScheme(ColorScheme.PrimaryScheme)
        viewState.setHostsProgress(100)
        viewState.showHostsShared(hosts)
        viewState.setHostsCreatedVisible(true)
        viewState.resetHostsRing()
    }

    private fun showMembersJoined(members: Int) {
        membersJoined = members
        viewState.showMembersJoined(members)
        viewState.setInvitationsSentVisible(true)
        viewState.setInvitationsScheme(ColorScheme.PrimaryScheme)
        viewState.resetInvitationsRing()
    }

    /**
     * Shows the close icon in the error scheme and waits one pause so it stays visible before
     * navigating away.
     */
    private suspend fun showErrorAndNavigate() {
        viewState.setIconScheme(ColorScheme.ErrorScheme)
        viewState.setCompleteStepProgress(100)
        viewState.applyCloseIcon()
        viewState.setIconVisible(true)
        viewState.setIconIndeterminate(false)
        delay(ANIMATION_DELAY_MS)
        viewState.navigateToEndOfTrial()
    }

    private fun showCompleted() {
        viewState.setIconScheme(ColorScheme.WarningScheme)
        viewState.setCompleteStepProgress(100)
        viewState.showCompletedState()
        viewState.setIconVisible(true)
    }

    private fun showTrialExtended(dateString: String) {
        // An unparseable date falls back to the current time, so the view shows today instead of
        // failing.
        val date = DateParser.parse(dateString) ?: Date()
        val calendar = Calendar.getInstance().apply { time = date }
        viewState.setIconScheme(ColorScheme.PrimaryScheme)
        viewState.setCompleteStepProgress(100)
        viewState.showTrialExtendedUntil(calendar)
        viewState.setIconVisible(true)
        // A successful extension triggers a profile and bulk sync.
        ServiceContainer.getInstance().syncServiceHelper.startProfileAndBulkSync()
    }

    // ── Loading states ────────────────────────────────────────────────────────

    private fun showInvitationsLoading() {
        viewState.setInvitationsScheme(ColorScheme.InactiveScheme)
        viewState.setInvitationsLoading(true)
        viewState.setInvitationsSentVisible(false)
    }

    private fun showGroupsLoading() {
        // Resetting progress to 0 lets the ring animate from empty again when startAnimation
        // restarts this section.
        viewState.setGroupsProgress(0)
        viewState.setGroupsScheme(ColorScheme.InactiveScheme)
        viewState.setGroupsLoading(true)
        viewState.setGroupsCreatedVisible(false)
    }

    private fun showHostsLoading() {
        viewState.setHostsProgress(0)
        viewState.setHostsScheme(ColorScheme.InactiveScheme)
        viewState.setHostsLoading(true)
        viewState.setHostsCreatedVisible(false)
    }

    private fun showIconLoading() {
        viewState.setCompleteStepProgress(0)
        viewState.setIconScheme(ColorScheme.InactiveScheme)
        viewState.setIconLoading(true)
        viewState.setIconVisible(false)
    }

    // ── Ring finished callbacks ───────────────────────────────────────────────

    fun onInvitationsFinished() {
        // Stops the indeterminate ring before the pause, then starts the groups stage.
        presenterScope.launch {
            viewState.setInvitationsIndeterminate(false)
            viewState.stopInvitationsRing()
            delay(ANIMATION_DELAY_MS)
            loadGroups()
        }
    }

    fun onGroupsFinished() {
        presenterScope.launch {
            viewState.setGroupsIndeterminate(false)
            viewState.stopGroupsRing()
            delay(ANIMATION_DELAY_MS)
            loadHosts()
        }
    }

    fun onHostsFinished() {
        presenterScope.launch {
            viewState.setHostsIndeterminate(false)
            viewState.stopHostsRing()
            delay(ANIMATION_DELAY_MS)
            loadTrialRequest()
        }
    }

    fun onTrialExtendedUntil(trialExtendedUntil: Calendar) {
        presenterScope.launch {
            viewState.setIconIndeterminate(false)
            viewState.stopCompleteRing()
            delay(ANIMATION_DELAY_MS)
            // Days between the extension date and now, truncated to Int, are passed to the view
            // together with membersJoined.
            val now = Calendar.getInstance()
            val daysUntil = DateFormatHelper.daysBetween(trialExtendedUntil, now, 5).toInt()
            viewState.onTrialExtended(membersJoined, daysUntil, trialExtendedUntil)
        }
    }

    fun onRejected() {
        // Unlike onTrialExtendedUntil, no ring is stopped here, and only the indeterminate state
        // is cleared.
        presenterScope.launch {
            viewState.setIconIndeterminate(false)
            delay(ANIMATION_DELAY_MS)
            viewState.showRejected(membersJoined)
        }
    }

    fun onSkip() {
    }

    private suspend fun fetchTeamKeys(): SyncResult? {
        // Without a stored API key no team keys can be synced, so callers fall back to the empty
        // state.
        val apiKey = termiusStorage.getApiKey() ?: return null
        val syncApiService = syncApiClientFactory.createCustomApiKeyApiClient(apiKey)
        val serviceLocator = ServiceLocator
        val ioDispatcher = serviceLocator.ioDispatcher
        val keyValueRepository = termiusStorage.insensitiveKeyValueRepository
        val isSyncingLiveData = termiusStorage.syncInProgressLiveData
        val credentialsRepository = serviceLocator.syncCredentials
        val encryptionKeysRepository = serviceLocator.syncHostRepository
        val vaultsUseCase = VaultsUseCase(credentialsRepository, encryptionKeysRepository)

        val keyRepository = TeamKeyRepository(
            networkDispatcher = ioDispatcher,
            sharedPreferences = keyValueRepository,
            syncInProgressLiveData = isSyncingLiveData,
            termiusStorage = termiusStorage,
            keyValidationRepository = KeyValidationRepository(serviceLocator.teamKeyStorage, serviceLocator.teamKeySource),
            vaultsApiInteractor = vaultsUseCase,
            cryptoSystemFromKeyPairFactory = KeyPairCrypto.Factory(),
            cryptoSystemForMemberFactory = MemberCrypto.Factory()
        )

        val result = keyRepository.syncTeamKeys(syncApiService)
        // A failed sync is turned into null, so callers handle a missing key and a failed sync the
        // same way.
        return if (result.isFailed) null else result
    }

    private suspend fun createEncryptionKeyParams(): TeamKeyParams? {
        val teamKeys = fetchTeamKeys() ?: return null
        // Only the first vault key flagged default is used, and if none is flagged no parameters
        // are built.
        val defaultKey = teamKeys.vaultKeys.firstOrNull { it.isDefault } ?: return null
        val encryptedPrivateKey = EncryptedKeyData(
            memberCertificate = defaultKey.issuerPublicKeyContent,
            memberVector = termiusStorage.getIv(),
            privateKeyWithWrappedAesKey = defaultKey.keyContentBytes,
            orderIndex = defaultKey.keyId,
            memberCrypto = MemberCrypto.Factory()
        )
        val aesKey = termiusStorage.getEncryptionKeySyncSafely()
        val macKey = termiusStorage.getHMacKeySyncSafely()
        // Both values are Base64 strings from storage decoded without line wrapping, and a
        // malformed string makes Base64.decode throw IllegalArgumentException.
        val iv = Base64.decode(termiusStorage.getEncryptionKeyBase64(), Base64.NO_WRAP)
        val salt = Base64.decode(termiusStorage.getHMacKeyBase64(), Base64.NO_WRAP)
        val aesParams = AesEncryptionParams(aesKey, macKey, iv, salt, AesCipher.Factory())
        val params = KeyDecryptionParams(encryptedPrivateKey, aesParams)
        // The owner flag and the fixed key name are passed along with the decryption parameters.
        val isOwner = termiusStorage.isTeamOwner
        val defaultKeyName = "Owner"
        return TeamKeyParams(params, isOwner, defaultKeyName)
    }

    private suspend fun createSyncTreeFetcher(): SyncTreeFetcher? {
        val keyParams = createEncryptionKeyParams() ?: return null
        val serviceLocator = ServiceLocator
        // Groups and hosts are decrypted with the same key parameters, while bulk data is fetched
        // on the IO dispatcher.
        return SyncTreeFetcher(
            bulkDataFetcher = BulkDataFetcher(syncApiClientFactory, serviceLocator.ioDispatcher),
            groupDecryptor = GroupFullDataDecryptor(keyParams),
            hostDecryptor = HostFullDataDecryptor(keyParams),
            json = serviceLocator.json,
        )
    }

    companion object {
        // Pause between animation steps
        private const val ANIMATION_DELAY_MS = 400L
    }
}
