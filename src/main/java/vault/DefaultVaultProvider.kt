package vault

import app.vault.ui.VaultRepositoryHolder
import kotlinx.coroutines.runBlocking

/** The vault new entities go to when the form names none. */
object DefaultVaultProvider {

    /** The default vault's key; null for the personal vault or when no vault is marked default. */
    fun getDefaultEncryptedWith(): Long? = runBlocking {
        VaultRepositoryHolder.repository.getDefaultVault()?.folderId
    }
}
