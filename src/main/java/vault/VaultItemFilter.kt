package vault

import app.cache.BillingProvider
import app.db.lastconnection.VaultDao
import app.db.lastconnection.VaultEntity
import app.di.ServiceContainer
import app.snippet.target.KeyContainers
import app.ssh.keys.SshKeyItem
import app.ssh.keys.SshMultiKeyItem
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.Identity
import com.server.auditor.ssh.client.models.KnownHost
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking

/**
 * Helper class for filtering vault items that are currently visible based on which vaults
 * are locked or unlocked.
 */
class VaultItemFilter(
    private val vaultsRepository: BillingProvider,
    private val saFactory: ServiceContainer = ServiceContainer.getInstance()
) {

    interface Callback {
        fun invokeCallback()
    }

    private var callback: Callback? = null

    private var cachedSize = -10

    companion object {
        private fun isVaultLocked(vaultKey: Long?): Boolean {
            return BillingProvider.isLocked(vaultKey)
        }

        private fun isNoEncryption(vaultKey: Long?): Boolean {
            return vaultKey != null && vaultKey == BillingProvider.DEFAULT_VAULT_ID
        }

        /**
         * Returns true only when [needsVault] is set and the id is either the special -2048 id
         * or passes [isVaultLocked].
         */
        fun isVisible(vaultKey: Long?, needsVault: Boolean): Boolean {
            // When needsVault is false the result is always false, whatever the id; the lock check
            // is reached only when the id is not -2048.
            return if (!needsVault) false else isNoEncryption(vaultKey) || isVaultLocked(vaultKey)
        }

        /** The filter that the list screens and their vault filter menu share. */
        val instance: VaultItemFilter by lazy { createInstance() }

        fun createInstance(): VaultItemFilter {
            val vaultDao: VaultDao = AppDatabase.getInstance(TermiusApplication.getTermiusAppContext()).vaultDao()
            return VaultItemFilter(BillingProvider(vaultDao))
        }
    }

    fun getAvailableKeys(): List<app.db.lastconnection.VaultEntity> {
        // runBlocking blocks the calling thread until the repository returns, so every filter call
        // and lock check waits on this query; each call re-reads the vaults.
        return runBlocking {
            // Copied into a new ArrayList so callers receive a separate list from the one the
            // repository returned.
            ArrayList(vaultsRepository.getUnlockedVaults())
        }
    }

    private fun fetchItemCount(): Int {
        return runBlocking {
            val unlockedVaults = vaultsRepository.getUnlockedVaults()
            val allVaults = vaultsRepository.getAllVaults()
            // -1 means every vault is unlocked; otherwise this is the number of unlocked vaults,
            // e.g. 2 unlocked of 3 gives 2, and 3 of 3 gives -1.
            if (unlockedVaults.size == allVaults.size) -1 else unlockedVaults.size
        }
    }

    fun getCachedItemCount(): Int {
        // -10 marks "not yet fetched"; fetchItemCount never returns it, since it yields -1 or a
        // non-negative size. The value is computed once per instance and never refreshed, so later
        // unlocks or locks are not reflected here.
        if (cachedSize == -10) {
            cachedSize = fetchItemCount()
        }
        return cachedSize
    }

    /**
     * An item belongs to [vault] when its id equals the vault id, or when it has no id or carries
     * the special -2048 id (both mean the personal vault) and the vault is flagged as default.
     */
    private fun matchesVault(vaultId: Long?, vault: VaultEntity): Boolean {
        // Neither null nor -2048 is a real vault id, so both are matched to whichever available
        // vault has isDefault set; with no default vault available, such items are filtered out.
        val isDefaultMatch = BillingProvider.isPersonalVault(vaultId) && vault.isDefault
        val isIdMatch = vaultId == vault.id
        return isDefaultMatch || isIdMatch
    }

    private fun GroupDBModel?.toState(): Boolean {
        // A missing model or a null encryptedWith id counts as unlocked (false). Otherwise it is
        // locked when no available vault matches its encryptedWith id, as in the filters.
        return this?.let { model ->
            model.encryptedWith != null && !getAvailableKeys().any { matchesVault(model.encryptedWith, it) }
        } ?: false
    }

    private fun SnippetPackageDBModel?.toLockState(): Boolean {
        return this?.let { model ->
            model.encryptedWith != null && !getAvailableKeys().any { matchesVault(model.encryptedWith, it) }
        } ?: false
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Filters the given list of groups, returning only those visible given the current vault state.
     */
    fun filterGroups(groupsList: List<GroupDBModel>): List<GroupDBModel> {
        val keys = getAvailableKeys()
        // With no available vaults, only items with no encryptedWith id stay visible. With at
        // least one, an item with a null id is kept only if matchesVault accepts null against some
        // vault's id.
        return if (keys.isNotEmpty()) {
            groupsList.filter { group ->
                keys.any { matchesVault(group.encryptedWith, it) }
            }
        } else {
            groupsList.filter { group ->
                group.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of hosts, returning only those visible given the current vault state.
     */
    fun filterHosts(hostsList: List<Host>): List<Host> {
        val keys = getAvailableKeys()
        return if (keys.isNotEmpty()) {
            hostsList.filter { host ->
                keys.any { matchesVault(host.encryptedWith, it) }
            }
        } else {
            hostsList.filter { host ->
                host.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of identities, returning only those visible given the current vault state.
     */
    fun filterIdentities(identities: List<Identity>): List<Identity> {
        val keys = getAvailableKeys()
        return if (keys.isNotEmpty()) {
            identities.filter { identity ->
                keys.any { matchesVault(identity.encryptedWith, it) }
            }
        } else {
            identities.filter { identity ->
                identity.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of keys, returning only those visible given the current vault state.
     */
    fun filterKeys(keys: List<SshKeyItem>): List<SshKeyItem> {
        val availableKeys = getAvailableKeys()
        return if (availableKeys.isNotEmpty()) {
            keys.filter { key ->
                availableKeys.any { matchesVault(key.encryptedWith, it) }
            }
        } else {
            keys.filter { key ->
                key.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of knownHosts, returning only those visible given the current vault state.
     */
    fun filterKnownHosts(knownHosts: List<KnownHost>): List<KnownHost> {
        val keys = getAvailableKeys()
        return if (keys.isNotEmpty()) {
            knownHosts.filter { knownHost ->
                keys.any { matchesVault(knownHost.encryptedWith, it) }
            }
        } else {
            knownHosts.filter { knownHost ->
                knownHost.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of multikeys, returning only those visible given the current vault state.
     */
    fun filterMultikeys(multikeys: List<SshMultiKeyItem>): List<SshMultiKeyItem> {
        val keys = getAvailableKeys()
        return if (keys.isNotEmpty()) {
            multikeys.filter { key ->
                keys.any { matchesVault(key.encryptedWith, it) }
            }
        } else {
            multikeys.filter { key ->
                key.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of rules, returning only those visible given the current vault state.
     */
    fun filterRules(rulesList: List<PFRuleViewItem>): List<PFRuleViewItem> {
        val keys = getAvailableKeys()
        return if (keys.isNotEmpty()) {
            rulesList.filter { pfRuleViewItem ->
                keys.any { matchesVault(pfRuleViewItem.encryptedWith, it) }
            }
        } else {
            rulesList.filter { pfRuleViewItem ->
                pfRuleViewItem.encryptedWith == null
            }
        }
    }

    /**
     * Filters the given list of containers, returning only those visible given the current vault state.
     */
    fun filterContainers(containersList: List<KeyContainers.KeyEntry>): List<KeyContainers.KeyEntry> {
        val keys = getAvailableKeys()
        return if (keys.isNotEmpty()) {
            // Entries holding a key are always kept. Otherwise the entry stays only when its
            // package item or snippet is non-null and belongs to an available vault; an entry with
            // all three null is dropped.
            containersList.filter { container ->
                container.key != null || keys.any {
                    (container.packageItem != null && matchesVault(container.packageItem?.encryptedWith, it))
                        || (container.snippet != null && matchesVault(container.snippet?.encryptedWith, it))
                }
            }
        } else {
            // Here a package item or snippet stays only when it carries no encryptedWith id; -2048
            // items are dropped too, since no vault is available.
            containersList.filter { container ->
                container.key != null || (container.packageItem != null && container.packageItem?.encryptedWith == null)
                    || (container.snippet != null && container.snippet?.encryptedWith == null)
            }
        }
    }

    /**
     * Check if group is currently locked (not available for user)
     */
    fun isGroupLockedById(groupId: Long?): Boolean {
        // A null id counts as not locked, with no lookup.
        return if (groupId != null) {
            saFactory.groupDbAdapter.getItemByLocalId(groupId).toState()
        } else {
            false
        }
    }

    /**
     * Check if snippet package is currently locked (not available for user)
     */
    fun isSnippetPackageLockedById(packageId: Long?): Boolean {
        // A null id counts as not locked, with no lookup.
        return if (packageId != null) {
            saFactory.snippetPackageDbAdapter.getItemByLocalId(packageId).toLockState()
        } else {
            false
        }
    }

    fun invokeCallback() {
        // Does nothing when no callback has been set; setCallback keeps only the most recent one.
        callback?.invokeCallback()
    }
}
