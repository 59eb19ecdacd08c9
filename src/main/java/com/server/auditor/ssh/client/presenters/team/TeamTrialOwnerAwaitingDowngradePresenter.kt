package com.server.auditor.ssh.client.presenters.team

import android.util.Base64
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.TeamTrialOwnerView
import app.vault.ui.PersonalVaultKeyData
import app.vault.ui.VaultKeyData
import gi.TeamTrialSyncComponents
import app.sync.keys.AesEncryptionParams
import app.sync.keys.KeyCryptoConfig
import app.sync.keys.PersonalKeyCrypto
import app.sync.keys.VaultKeyCrypto
import moxy.MvpPresenter
import moxy.presenterScope
import app.crypto.KeyPairCrypto
import app.crypto.MemberCrypto
import app.accounts.VaultsUseCase
import keys.AesCipher
import app.analytics.AvoAnalytics
import app.di.ServiceContainer
import app.di.ServiceLocator
import soldezo.BulkDataFetcher
import soldezo.DeactivateTeamRepository
import soldezo.TeamKeyRepository
import soldezo.KeyValidationRepository
import soldezo.SyncResult
import app.vault.ui.keyContentBytes
import app.vault.ui.keyId
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Presenter for the team-trial owner screen. On first attach it shows loading, records an
 * analytics event and runs vault setup, and it reports the outcome only through
 * onVaultSetupSuccess or onVaultSetupFailed.
 */
class TeamTrialOwnerAwaitingDowngradePresenter : MvpPresenter<TeamTrialOwnerView>() {

    companion object

    private val storage = TermiusStorage.getInstance()
    private val trialTracker = AvoAnalytics.getInstance()
    /**
     * Used only after setup returns Success, to start the profile and bulk sync.
     */
    private val syncServiceHelper = ServiceContainer.getInstance().getSyncServiceHelper()
    /**
     * Shared by the bulk data fetcher and the API-key client used for key validation, while team
     * deactivation uses the compact factory instead.
     */
    private val apiClientFactory = ServiceLocator.getSyncApiClientFactory()

    /**
     * validateVaultKeys must succeed before any crypto is built. checkNotNull throws
     * IllegalStateException when validation returned null, meaning there was no API key or the
     * sync failed, or when it carries no personal key data. runVaultSetup catches that exception
     * and reports a failed setup.
     */
    private suspend fun prepareSyncComponents(): TeamTrialSyncComponents {
        val vaultKeyValidationResult = checkNotNull(validateVaultKeys()) { "Vaults keys validation result is null" }
        val personalKeys = checkNotNull(vaultKeyValidationResult.personalVaultKeyData) { "Personal vault key data is null" }
        val vaultKeys = vaultKeyValidationResult.vaultKeys
        return TeamTrialSyncComponents(
            bulkDataFetcher = BulkDataFetcher(
                restApiClientFactory = apiClientFactory,
                networkDispatcher = ServiceLocator.getIoDispatcher()
            ),
            deactivateTeamRepository = DeactivateTeamRepository(
                restApiClientFactory = ServiceLocator.getCompactSyncApiClientFactory(),
                networkDispatcher = ServiceLocator.getIoDispatcher()
            ),
            termiusStorage = storage,
            defaultVaultCrypto = createDefaultVaultCrypto(vaultKeys),
            personalVaultCrypto = createPersonalVaultCrypto(personalKeys),
        )
    }

    /**
     * Pairs the personal public, private and encryption keys from validation with AES parameters
     * read from storage. The AES part is built the same way as in createDefaultVaultCrypto, and
     * encryption is switched on only when isSyncEnabled is true.
     */
    private fun createPersonalVaultCrypto(personalKeys: PersonalVaultKeyData): PersonalKeyCrypto {
        return PersonalKeyCrypto(
            isEncryptionEnabled = TermiusStorage.getInstance().isSyncEnabled,
            cryptoKeyParams = KeyCryptoConfig(
                publicKeyContent = personalKeys.publicKey,
                privateKeyContent = personalKeys.privateKey,
                encryptionVaultKeyContent = personalKeys.encryptionKey,
            ),
            aesParams = AesEncryptionParams(
                encryptionKey = TermiusStorage.getInstance().getEncryptionKeySyncSafely(),
                hmacKey = TermiusStorage.getInstance().getHMacKeySyncSafely(),
                encryptionSalt = Base64.decode(TermiusStorage.getInstance().getEncryptionIvBase64(), Base64.NO_WRAP),
                hmacSalt = Base64.decode(TermiusStorage.getInstance().saltBase64, Base64.NO_WRAP),
                keyDerivationFactory = AesCipher.Factory()
            )
        )
    }

    /**
     * Takes the first key flagged isDefault. If the list has none, checkNotNull throws
     * IllegalStateException, which also ends in onVaultSetupFailed.
     */
    private fun createDefaultVaultCrypto(vaultKeys: List<VaultKeyData>): VaultKeyCrypto {
        val defaultKey = checkNotNull(vaultKeys.firstOrNull { it.isDefault }) { "Default vault key data is null" }
        // The public key is the default key's issuer key, while the private key comes from storage
        // rather than from the validation result.
        return VaultKeyCrypto(
            cryptoKeyParams = KeyCryptoConfig(
                publicKeyContent = defaultKey.issuerPublicKeyContent,
                privateKeyContent = TermiusStorage.getInstance().privateKey,
                encryptionVaultKeyContent = defaultKey.keyContentBytes,
                encryptionVaultKeyId = defaultKey.keyId,
                vaultKeyDecryptionProvider = MemberCrypto.Factory(),
            ),
            aesParams = AesEncryptionParams(
                encryptionKey = TermiusStorage.getInstance().getEncryptionKeySyncSafely(),
                hmacKey = TermiusStorage.getInstance().getHMacKeySyncSafely(),
                encryptionSalt = Base64.decode(TermiusStorage.getInstance().getEncryptionIvBase64(), Base64.NO_WRAP),
                hmacSalt = Base64.decode(TermiusStorage.getInstance().saltBase64, Base64.NO_WRAP),
                keyDerivationFactory = AesCipher.Factory()
            )
        )
    }

    private suspend fun validateVaultKeys(): SyncResult? {
        // A new repository with its own SoldeZoState is built on every validation, so no key
        // state carries over between setup attempts.
        val teamKeyRepository = TeamKeyRepository(
            networkDispatcher = ServiceLocator.getIoDispatcher(),
            sharedPreferences = TermiusStorage.getInstance().getInsensitiveKeyValueRepository(),
            syncInProgressLiveData = TermiusStorage.getInstance().getSyncInProgressLiveData(),
            termiusStorage = TermiusStorage.getInstance(),
            keyValidationRepository = KeyValidationRepository(ServiceLocator.teamKeyStorage, ServiceLocator.teamKeySource),
            vaultsApiInteractor = VaultsUseCase(
                ServiceLocator.getSyncCredentials(),
                ServiceLocator.getSyncHostRepository(),
            ),
            cryptoSystemFromKeyPairFactory = KeyPairCrypto.Factory(),
            cryptoSystemForMemberFactory = MemberCrypto.Factory(),
        )
        // Without an API key there is nothing to validate
        val apiKey = TermiusStorage.getInstance().apiKey ?: return null
        // The client is built from the stored API key read just above, not from the factory's
        // default credentials.
        val result = teamKeyRepository.syncTeamKeys(
            apiClientFactory.createCustomApiKeyApiClient(apiKey)
        )
        // A failed sync is folded into null, so callers see the same null for a missing API key
        // and a failed sync. Both cases end at the checkNotNull in prepareSyncComponents.
        return if (result.isFailed) null else result
    }

    fun onEmptyAction() {
        // No impl
    }

    /**
     * Waits 250 ms inside presenterScope before hiding loading. If the scope is cancelled during
     * the delay, hideLoading is not called.
     */
    fun hideLoadingAfterDelay() {
        presenterScope.launch {
            delay(250)
            viewState.hideLoading()
        }
    }

    /**
     * Each run builds fresh components and a fresh key repository, so repeated runs share no key
     * state. Only IllegalStateException is turned into a failure callback here.
     */
    private suspend fun runVaultSetup() {
        try {
            // Any result other than Success, whatever its type, is reported as a failed setup.
            when (prepareSyncComponents().runSetup()) {
                is TeamTrialSyncComponents.Result.Success -> {
                    // The sync is started before the view is told about success.
                    syncServiceHelper.startProfileAndBulkSync()
                    viewState.onVaultSetupSuccess()
                }
                else -> viewState.onVaultSetupFailed()
            }
        } catch (e: IllegalStateException) {
            viewState.onVaultSetupFailed()
        }
    }

    /**
     * Public entry that starts the same setup as first attach, for example when the view asks for
     * it again. Calls are not guarded, so two quick calls run two setups at once.
     */
    fun launchVaultSetup() {
        presenterScope.launch { runVaultSetup() }
    }

    /**
     * Loading is shown and the analytics event is sent before setup starts. Setup then runs
     * asynchronously, so this method returns before any outcome reaches the view.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showLoading()
        trialTracker.trackTeamTrialOwnerAwaiting()
        presenterScope.launch { runVaultSetup() }
    }
}
