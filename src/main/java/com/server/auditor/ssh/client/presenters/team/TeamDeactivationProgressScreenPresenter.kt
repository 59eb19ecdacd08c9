/*
 * Runs the end-of-team-trial deactivation for a progress screen and reports the outcome to the
 * view. On first attach it shows progress and launches a coroutine that validates the team vault
 * keys. The validation result supplies key material for a personal-vault crypto and a
 * default-vault crypto, which are bundled with two remote sources into one component set. That
 * set's setup then runs, and its result becomes either completion or an error on screen. Missing
 * data raises IllegalStateException through error(), which the launching code turns into
 * showError.
 */
package com.server.auditor.ssh.client.presenters.team

import android.util.Base64
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.contracts.teamtrial.S3Tree
import com.server.auditor.ssh.client.models.EndOfTeamTrialTargetAction
import app.crypto.KeyPairCrypto
import app.crypto.MemberCrypto
import gi.TeamTrialSyncComponents
import keys.AesCipher
import app.di.ServiceLocator
import app.accounts.VaultsUseCase
import app.sync.keys.AesEncryptionParams
import app.sync.keys.KeyCryptoConfig as CryptoKeyParams
import app.sync.keys.VaultKeyCrypto as DefaultVaultCrypto
import app.sync.keys.PersonalKeyCrypto as PersonalVaultCrypto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope
import soldezo.DeactivateTeamRepository
import soldezo.KeyValidationRepository
import soldezo.TeamKeyRepository
import soldezo.SyncResult
import soldezo.BulkDataFetcher
import app.vault.ui.keyContentBytes
import app.vault.ui.keyId
import app.vault.ui.PersonalVaultKeyData
import app.vault.ui.VaultKeyData

class TeamDeactivationProgressScreenPresenter(
    private val teamTrialTargetAction: EndOfTeamTrialTargetAction
) : MvpPresenter<S3Tree>() {

    companion object

    private val termiusStorage = TermiusStorage.getInstance()
    /**
     * Used both for the bulk data fetcher and for the custom API-key client made during key
     * validation.
     */
    private val syncRestApiClientFactory = ServiceLocator.syncApiClientFactory

    /**
     * Validation must come first because its result holds the personal and default vault keys used
     * by both crypto builders. A null validation result or missing personal key data throws
     * IllegalStateException via error().
     */
    private suspend fun buildSyncDependencies(): TeamTrialSyncComponents {
        val validationResult = validateVaultKeys() ?: error("Vaults keys validation result is null")
        val personalVaultKeyData = validationResult.personalVaultKeyData ?: error("Personal vault key data is null")
        val vaultsKeyData = validationResult.vaultKeys

        val servicesLocator = ServiceLocator

        val vaultSyncRemoteSource = BulkDataFetcher(syncRestApiClientFactory, servicesLocator.ioDispatcher)
        // Unlike the bulk fetcher, this source is built from the compact API client factory; both
        // run network work on the IO dispatcher.
        val deactivationRemoteSource = DeactivateTeamRepository(
            restApiClientFactory = servicesLocator.compactSyncApiClientFactory,
            networkDispatcher = servicesLocator.ioDispatcher
        )
        // Throws IllegalStateException when the validated list has no default vault key.
        val defaultVaultComponent = createDefaultVaultCrypto(vaultsKeyData)

        val personalVaultComponent = createPersonalVaultCrypto(personalVaultKeyData)

        return TeamTrialSyncComponents(
            bulkDataFetcher = vaultSyncRemoteSource,
            deactivateTeamRepository = deactivationRemoteSource,
            termiusStorage = termiusStorage,
            defaultVaultCrypto = defaultVaultComponent,
            personalVaultCrypto = personalVaultComponent
        )
    }

    private fun createPersonalVaultCrypto(personalVaultKeyData: PersonalVaultKeyData): PersonalVaultCrypto {
        // Only the personal crypto receives this flag, and it is taken from whether sync is
        // enabled.
        val isEncryptionEnabled = termiusStorage.isSyncEnabled
        val cryptoKeyParams = CryptoKeyParams(
            publicKeyContent = personalVaultKeyData.publicKey,
            privateKeyContent = personalVaultKeyData.privateKey,
            encryptionVaultKeyContent = personalVaultKeyData.encryptionKey
        )
        // Salts are kept in storage as Base64 and decoded with NO_WRAP. createDefaultVaultCrypto
        // builds identical AES parameters from the same stored values.
        val aesParams = AesEncryptionParams(
            encryptionKey = termiusStorage.encryptionKeySyncSafely,
            hmacKey = termiusStorage.hMacKeySyncSafely,
            encryptionSalt = Base64.decode(termiusStorage.encryptionSaltBase64, Base64.NO_WRAP),
            hmacSalt = Base64.decode(termiusStorage.hmacSaltBase64, Base64.NO_WRAP),
            keyDerivationFactory = AesCipher.Factory(),
        )

        return PersonalVaultCrypto(
            isEncryptionEnabled = isEncryptionEnabled,
            cryptoKeyParams = cryptoKeyParams,
            aesParams = aesParams
        )
    }

    private fun createDefaultVaultCrypto(vaultKeyDataList: List<VaultKeyData>): DefaultVaultCrypto {
        // Takes the first key flagged default. For [A not default, B default, C default] it picks
        // B. An empty list or one with no default key throws.
        val defaultKeyData = vaultKeyDataList.firstOrNull { it.isDefault } ?: error("Default vault key data is null")

        // The public key comes from the default vault key's issuer, while the private key is the
        // one held in local storage.
        val cryptoKeyParams = CryptoKeyParams(
            publicKeyContent = defaultKeyData.issuerPublicKeyContent,
            privateKeyContent = termiusStorage.privateKey,
            encryptionVaultKeyContent = defaultKeyData.keyContentBytes,
            encryptionVaultKeyId = defaultKeyData.keyId,
            vaultKeyDecryptionProvider = MemberCrypto.Factory()
        )

        val aesParams = AesEncryptionParams(
            encryptionKey = termiusStorage.encryptionKeySyncSafely,
            hmacKey = termiusStorage.hMacKeySyncSafely,
            encryptionSalt = Base64.decode(termiusStorage.encryptionSaltBase64, Base64.NO_WRAP),
            hmacSalt = Base64.decode(termiusStorage.hmacSaltBase64, Base64.NO_WRAP),
            keyDerivationFactory = AesCipher.Factory(),
        )

        return DefaultVaultCrypto(
            cryptoKeyParams = cryptoKeyParams,
            aesParams = aesParams
        )
    }

    /**
     * Any setup result other than Success shows an error. IllegalStateException from building the
     * components is caught here as well, so the view always gets a final state for those cases.
     */
    private suspend fun performDeactivation() {
        try {
            val syncDependencies = buildSyncDependencies()
            when (syncDependencies.runSetup()) {
                is TeamTrialSyncComponents.Result.Success -> {
                    viewState.showCompleted()
                }

                else -> {
                    viewState.showError()
                }
            }
        } catch (e: IllegalStateException) {
            viewState.showError()
        }
    }

    /**
     * Returns null when no API key is stored or when the sync reports failure.
     * buildSyncDependencies treats either null as an error.
     */
    private suspend fun validateVaultKeys(): SyncResult? {
        val serviceLocator = ServiceLocator

        val validateVaultKeysRepository = TeamKeyRepository(
            networkDispatcher = serviceLocator.ioDispatcher,
            sharedPreferences = termiusStorage.insensitiveKeyValueRepository,
            syncInProgressLiveData = termiusStorage.syncInProgressLiveData,
            termiusStorage = termiusStorage,
            keyValidationRepository = KeyValidationRepository(serviceLocator.teamKeyStorage, serviceLocator.teamKeySource),
            vaultsApiInteractor = VaultsUseCase(
                serviceLocator.syncCredentials,
                serviceLocator.syncHostRepository
            ),
            cryptoSystemFromKeyPairFactory = KeyPairCrypto.Factory(),
            cryptoSystemForMemberFactory = MemberCrypto.Factory()
        )

        // If the stored API key is null, the let block is skipped and the function returns null
        // without any network call.
        return termiusStorage.apiKey?.let { apiKey ->
            val syncRestInterface = syncRestApiClientFactory.createCustomApiKeyApiClient(apiKey)

            // The key sync is moved onto the IO dispatcher so the presenter scope is not blocked
            // by network work.
            val validationResult = withContext(serviceLocator.ioDispatcher) {
                validateVaultKeysRepository.syncTeamKeys(syncRestInterface)
            }

            // A result that reports errors is treated as no result
            if (!validationResult.isFailed) validationResult else null
        }
    }

    /**
     * Holds no resources and returns Unit.
     */
    fun releaseResources() = Unit

    /**
     * Starts another run of the same flow as onFirstViewAttach, but does not call showProgress
     * first.
     */
    fun startDeactivation() {
        presenterScope.launch {
            try {
                performDeactivation()
            } catch (e: IllegalStateException) {
                viewState.showError()
            }
        }
    }

    fun checkTargetAction() {
        presenterScope.launch {
            // Waits 250 ms before telling the view which target action applies.
            delay(250)
            when (teamTrialTargetAction) {
                EndOfTeamTrialTargetAction.DowngradeToStarterPlan -> {
                    viewState.showTargetAction(teamTrialTargetAction)
                }

                EndOfTeamTrialTargetAction.DowngradeToProPlan -> {
                    viewState.showTargetAction(teamTrialTargetAction)
                }

                is EndOfTeamTrialTargetAction.BuyProMonthlyPlan -> {
                    // The two Buy plan variants are rejected by throwing inside the launched
                    // coroutine, where no catch surrounds it.
                    throw IllegalStateException("This [TeamDeactivationProgressScreen] shouldn't be shown for these [EndOfTeamTrialTargetAction] types. Check your code!")
                }

                is EndOfTeamTrialTargetAction.BuyProYearlyPlan -> {
                    throw IllegalStateException("This [TeamDeactivationProgressScreen] shouldn't be shown for these [EndOfTeamTrialTargetAction] types. Check your code!")
                }
            }
        }
    }

    /**
     * Moxy calls this once, for the first attached view. Progress is shown before the coroutine
     * starts so the view is in its progress state while deactivation runs.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showProgress()
        presenterScope.launch { performDeactivation() }
    }
}
