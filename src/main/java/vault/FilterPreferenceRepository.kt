package vault

import app.cache.BillingProvider
import app.db.lastconnection.VaultEntity
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.room.AppDatabase
import kotlinx.coroutines.runBlocking

/**
 * The vaults the vault filter and the vault selector list, with the filter switch of each vault.
 * Besides the stored vaults it lists two rows of its own: the local-only vault (entities that
 * are not synced) and the team vault promotion.
 */
class FilterPreferenceRepository(private val repository: BillingProvider) {

    /** Every vault, the locked ones and the local-only vault too. */
    val localVaults: List<VaultEntity>
        get() = runBlocking { repository.getAllVaults() } + getLocalOnlyVault()

    /** The vaults whose items are shown. */
    suspend fun fetchVaults(): List<VaultEntity> = repository.getUnlockedVaults()

    /** The vaults of a team account, and the team vault promotion. */
    suspend fun getVaults(): List<VaultEntity> = repository.getVaults() + promotedVault()

    suspend fun loadVaults(): List<VaultEntity> = repository.getAllVaults()

    /** Turns the vault's filter switch on or off. */
    suspend fun setVaultSelected(vaultId: Long, isSelected: Boolean) {
        val vault = repository.getVaultById(vaultId) ?: return
        vault.isSelected = isSelected
        AppDatabase.getInstance(TermiusApplication.getTermiusAppContext()).vaultDao().update(vault)
    }

    companion object {
        private val localOnlyVault = VaultEntity(-1024L, "Local only", -1024L, null, "Owner", false, true)
        private val teamPromotionVault = VaultEntity(-4096L, "Team vault", -4096L, null, "Owner", false, false)

        @JvmStatic
        fun getLocalOnlyVault(): VaultEntity = localOnlyVault

        @JvmStatic
        fun promotedVault(): VaultEntity = teamPromotionVault
    }
}
