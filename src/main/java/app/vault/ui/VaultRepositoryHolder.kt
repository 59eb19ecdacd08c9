package app.vault.ui

import app.cache.BillingProvider
import app.db.lastconnection.VaultEntity
import app.quaviria.ContainerItem
import app.quaviria.GroupItem
import app.quaviria.HostItem
import app.snippet.target.KeyContainers
import kotlinx.coroutines.runBlocking
import portforwarding.ContainerModel

/**
 * Holder for the application's vaults repository.
 * Provides access to vault operations and frequently needed queries.
 */
abstract class VaultRepositoryHolder {

    companion object {

        /**
         * The main repository for all vault-related database operations.
         */
        val repository: BillingProvider = BillingProvider.getInstance()

        /**
         * Retrieves all vault entries from the repository.
         *
         * @return List of all VaultEntity instances
         */
        suspend fun getAllKeys(): List<VaultEntity> = repository.getAllVaults()

        /**
         * Gets all vault entries synchronously (blocking).
         *
         * @return List of all vault entries
         */
        fun getAllKeysBlocking(): List<VaultEntity> = runBlocking { getAllKeys() }

        /**
         * Gets the vault id (the encryptedWith its entities carry) of the default vault,
         * synchronously; null for the personal vault or when no vault is marked default.
         */
        fun getDefaultVaultId(): Long? = getAllKeysBlocking().firstOrNull { it.isDefault }?.folderId

        /**
         * Finds the first entry whose role is not "Member".
         *
         * @return The keyId of the first non-member entry, or null if none exist
         */
        private suspend fun findFirstNonMemberKey(): Long? {
            // Role matching is exact and case-sensitive, so only the literal "Member" is excluded.
            // The order of getVaults decides which entry is returned.
            val candidates = repository.getVaults().filter { it.role != "Member" }
            return candidates.firstOrNull()?.keyId
        }

        /**
         * Gets the first non-member key ID synchronously.
         *
         * @return The keyId of the first non-member entry, or null
         */
        fun getFirstNonMemberKeyId(): Long? = runBlocking { findFirstNonMemberKey() }

        /**
         * Counts the entries that have a key ID and are not the default one.
         *
         * @return Number of such entries
         */
        fun countUsableKeys(): Int {
            // Blocks the calling thread until the repository returns. An entry with a null keyId
            // is never counted, even when it is not the default.
            return getAllKeysBlocking().count { key ->
                key.keyId != null && !key.isDefault
            }
        }

        /**
         * Checks whether any checked host or group is not encrypted.
         *
         * @param containers The list of all containers
         * @param checkedPositions Indices of checked items
         * @return true if any checked host or group has no encryption key
         */
        fun hasCheckedUnencryptedKey(
            containers: List<ContainerItem>,
            checkedPositions: List<Int>,
        ): Boolean {
            // indexOf returns the first match, so a duplicate item is checked at its first
            // position only; an unchecked earlier copy hides a checked later one.
            return containers.any { item ->
                checkedPositions.any { idx -> idx == containers.indexOf(item) } &&
                    when (item) {
                        is HostItem -> item.host.encryptedWith == null
                        is GroupItem -> item.group.encryptedWith == null
                        else -> false
                    }
            }
        }

        /**
         * Checks whether any checked container is not encrypted.
         *
         * @param containers List of container models
         * @param checkedPositions Indices of checked items
         * @return true if any checked container has no encryption key
         */
        fun hasCheckedUnencryptedContainer(
            containers: List<ContainerModel.Container>,
            checkedPositions: List<Int>,
        ): Boolean {
            // Every checked position must be a valid index into containers, or this throws
            // IndexOutOfBoundsException. An empty checkedPositions gives false.
            return checkedPositions.any { idx ->
                containers[idx].item.encryptedWith == null
            }
        }

        /**
         * Checks whether any checked key entry is not encrypted.
         *
         * @param containers List of key containers
         * @param checkedPositions Indices of checked items
         * @return true if any checked key entry has no encryption key
         */
        fun hasCheckedUnencryptedKeyEntry(
            containers: List<KeyContainers.KeyEntry>,
            checkedPositions: List<Int>,
        ): Boolean {
            // Same rule as for containers: each checked index must lie within containers; an empty
            // selection gives false.
            return checkedPositions.any { idx ->
                containers[idx].encryptedWith == null
            }
        }
    }
}
