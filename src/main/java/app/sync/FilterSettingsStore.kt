package app.sync

import app.di.KeyValueRepository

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

    fun isFeatureEnabled(): Boolean = repository.getBoolean("vaults_feature_enabled", true)

    /** Data stays on this device: nothing is synced. */
    fun isLocalOnly(): Boolean = repository.getBoolean("vaults_local_only", false)

    /** Every vault is listed, the locked ones too. */
    fun isShowAll(): Boolean = repository.getBoolean("vaults_show_all", false)

    fun isSyncFilterEnabled(): Boolean = repository.getBoolean("vaults_sync_filter_enabled", true)
}
