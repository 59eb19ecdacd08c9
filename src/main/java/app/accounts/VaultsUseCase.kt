/*
 * Converts outcomes from two remote sources, the vault list and the encryption-key list, into the
 * single sealed VaultsResult type. Each fetch method maps every outcome of its source: success
 * carries the list, and every failure kind becomes Failed with a user-facing message. Exception
 * outcomes are also sent to ErrorLogger. The two methods share no state.
 */
package app.accounts

import app.logging.ErrorLogger
import app.sync2.EncryptionKeysRepository
import app.sync2.VaultSyncRemoteSource
import kotlinx.coroutines.coroutineScope

class VaultsUseCase(
    private val repository: VaultSyncRemoteSource,
    private val encryptionKeysListForVaultsApiRepository: EncryptionKeysRepository
) {
    
    suspend fun fetchVaults(): VaultsResult =
        when (val result = repository.fetchVaults()) {
            is VaultSyncRemoteSource.SyncResult.Success -> VaultsResult.VaultsListSuccess(result.vaultModels)
            is VaultSyncRemoteSource.SyncResult.Failed -> VaultsResult.Failed(errorMessage = result.message)
            is VaultSyncRemoteSource.SyncResult.Error -> {
                // Logged before mapping, so the exception is recorded even though only its message
                // reaches the caller.
                ErrorLogger.e(result.exception)
                // An exception without a message yields the generic retry text instead of a null.
                VaultsResult.Failed(errorMessage = result.exception.message ?: "Something went wrong. Please try again later.")
            }
            is VaultSyncRemoteSource.SyncResult.NetworkError -> VaultsResult.Failed(errorMessage = "Internet is unreachable. Please try again later.")
            // Matched without is because this outcome is a single object, not a subtype.
            VaultSyncRemoteSource.SyncResult.UnknownError -> VaultsResult.Failed(errorMessage = "Unexpected error. Please try again later.")
        }
    
    /**
     * coroutineScope returns the value of the when, so the result matches a direct call.
     */
    suspend fun fetchEncryptionKeys(): VaultsResult = coroutineScope {
        when (val result = encryptionKeysListForVaultsApiRepository.fetchEncryptionKeys()) {
            is EncryptionKeysRepository.EncryptionKeysResult.Success -> VaultsResult.KeysForVaultsSuccess(result.encryptionKeyData)
            is EncryptionKeysRepository.EncryptionKeysResult.Failed -> VaultsResult.Failed(errorMessage = result.message)
            is EncryptionKeysRepository.EncryptionKeysResult.Failure -> {
                ErrorLogger.e(result.exception)
                VaultsResult.Failed(errorMessage = result.exception.message ?: "Something went wrong. Please try again later.")
            }
            is EncryptionKeysRepository.EncryptionKeysResult.NoInternet -> VaultsResult.Failed(errorMessage = "Internet is unreachable. Please try again later.")
            EncryptionKeysRepository.EncryptionKeysResult.Unexpected -> VaultsResult.Failed(errorMessage = "Unexpected error. Please try again later.")
        }
    }
    
    /**
     * Both methods return Failed, so callers must check which success subtype arrived.
     */
    sealed class VaultsResult {
        data class VaultsListSuccess(val vaultModels: List<VaultModel>) : VaultsResult()
        data class Failed(val errorMessage: String) : VaultsResult()
        data class KeysForVaultsSuccess(val encryptionKeyData: List<EncryptionKeyModel>) : VaultsResult()
    }
    
    companion object
}
