package app.cache

import app.accounts.VaultModel
import app.db.lastconnection.VaultDao
import app.db.lastconnection.VaultEntity
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.room.AppDatabase

/**
 * The vaults repository, kept in the Room database. A vault whose filter switch is on (is_checked)
 * is unlocked: its items are shown. Callers reach the shared instance under several names.
 */
class BillingProvider(private val dao: VaultDao? = null) {

    /** The given DAO, else the current application's database's, looked up on each call. */
    private val vaultDao: VaultDao
        get() = dao ?: AppDatabase.getInstance(TermiusApplication.getTermiusAppContext()).vaultDao()

    val repository: BillingProvider get() = this

    fun repository(): BillingProvider = this

    suspend fun getVaultById(id: Long): VaultEntity? = vaultDao.getById(id)

    suspend fun getDefaultVault(): VaultEntity? = vaultDao.getAll().firstOrNull { it.isDefault }

    suspend fun getAllVaults(): List<VaultEntity> = vaultDao.getAll()

    suspend fun getVaults(): List<VaultEntity> = vaultDao.getAll()

    suspend fun getUnlockedVaults(): List<VaultEntity> = vaultDao.getAll().filter { it.isChecked }

    suspend fun clear() = vaultDao.deleteAll()

    /** Stores the server's vault list by remote id (a known vault keeps its filter switch) and drops the vaults gone. */
    suspend fun storeVaults(vaults: List<VaultModel>) {
        val dao = vaultDao
        vaults.forEach { vault ->
            val known = dao.getByRemoteId(vault.id)
            dao.insert(VaultEntity(known?.id ?: 0L, vault.title, vault.id, vault.originalKey, vault.role, vault.isDefault, known?.isChecked ?: true))
        }
        val listed = vaults.map { it.id }.toSet()
        dao.getAll().filter { it.remoteId !in listed }.forEach { dao.delete(it) }
    }

    fun isVaultAvailable(vaultId: Long?): Boolean = isPersonalVault(vaultId)

    companion object {
        /** The id that items of the default (personal) vault carry instead of a vault id. */
        const val DEFAULT_VAULT_ID = -2048L

        /** A light wrapper over the current application's database (which AppDatabase keeps open). */
        @get:JvmName("instance")
        val instance: BillingProvider
            get() = BillingProvider()

        @JvmStatic fun getInstance(): BillingProvider = instance
        @JvmStatic fun getDataSource(): BillingProvider = instance
        @JvmStatic fun provide(): BillingProvider = instance
        @JvmStatic fun get(): BillingProvider = instance
        @JvmStatic fun userStorage(): BillingProvider = instance

        /** Whether [vaultId] names the personal vault: no vault, or the default vault's id. */
        @JvmStatic fun isPersonalVault(vaultId: Long?): Boolean = vaultId == null || vaultId == DEFAULT_VAULT_ID
        @JvmStatic fun isLocked(vaultId: Long?): Boolean = isPersonalVault(vaultId)
        @JvmStatic fun canShowShared(vaultId: Long?): Boolean = isPersonalVault(vaultId)
        @JvmStatic fun isActive(vaultId: Long?): Boolean = isPersonalVault(vaultId)
        fun isVaultAvailable(vaultId: Long?): Boolean = isPersonalVault(vaultId)

        @JvmStatic fun getDisplayName(vault: VaultEntity): String = vault.name
        @JvmStatic fun getVaultDetails(vault: VaultEntity): String = vault.name
    }
}
