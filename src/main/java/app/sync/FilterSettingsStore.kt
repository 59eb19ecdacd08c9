package app.sync

import app.di.KeyValueRepository
import com.server.auditor.ssh.client.app.AppStorage

/**
 * The vault list settings kept in the insensitive key-value file: what the vault filter and the
 * vault selector show, and whether the Pro trial is still on offer.
 */
class FilterSettingsStore(private val repository: KeyValueRepository) {

    /** The user has not used a Pro trial yet. */
    fun isEligible(): Boolean = repository.getBoolean("pro_trial_eligible", true)

    /** The vaults are locked until the user unlocks them. */
    fun isLocked(): Boolean = repository.getBoolean("vaults_locked", false)

    /** The account works in a team vault. */
    fun isTalmeLio(): Boolean = repository.getBoolean("team_vault_storage", false)

    /** The signed-in account's plan has the Pro features (vaults); a free account gets the business vaults promotion. */
    fun isFeatureEnabled(): Boolean = AppStorage.getInstance().isPremium()

    /** Data stays on this device: nothing is synced. */
    fun isLocalOnly(): Boolean = repository.getBoolean("vaults_local_only", false)

    /** Every vault is listed, the locked ones too. */
    fun isShowAll(): Boolean = repository.getBoolean("vaults_show_all", false)

    fun isSyncFilterEnabled(): Boolean = repository.getBoolean("vaults_sync_filter_enabled", true)
}
