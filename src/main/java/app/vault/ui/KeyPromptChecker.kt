package app.vault.ui

import app.cache.BillingProvider
import com.server.auditor.ssh.client.app.AppStorage
import kotlinx.coroutines.runBlocking

/**
 * Determines whether a user should be prompted for a vault key during operations.
 */
class KeyPromptChecker(private val vaultsRepository: BillingProvider) {

    /**
     * Checks if a user should be prompted for key input.
     *
     * @param keyId The ID of the key being used, or null if none selected
     * @return true if the user should be prompted
     */
    suspend fun shouldPromptForKey(keyId: Long?): Boolean {
        // No key selected - always prompt
        if (keyId == null) {
            // Returns before any repository call, so a null ID prompts even when the storage flag
            // is off.
            return true
        }

        // Look the entry up by ID; the sentinel ID -2048 uses a separate repository lookup
        val keyEntity = when {
            // Only -2048 goes to getDefaultVault; every other ID, negative ones included, is
            // looked up directly.
            keyId != BillingProvider.DEFAULT_VAULT_ID -> {
                vaultsRepository.getVaultById(keyId)
            }
            else -> {
                vaultsRepository.getDefaultVault()
            }
        }

        // No prompt if no entry is found, the role is Member, or the storage flag is off
        return keyEntity != null &&
                !isMemberRole(keyEntity.role) &&
                AppStorage.getInstance().isKeyPromptEnabled()
    }

    /**
     * Whether the given role is the Member role.
     */
    private fun isMemberRole(role: String): Boolean = role == "Member"

    /**
     * Synchronous (blocking) version of shouldPromptForKey.
     */
    fun isKeyPromptRequired(keyId: Long?): Boolean = runBlocking { shouldPromptForKey(keyId) }
}
