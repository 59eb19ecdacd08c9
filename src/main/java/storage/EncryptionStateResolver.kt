package storage

/**
 * Names the kind of a move between vaults from the vault the entities are in and the vault they go
 * to; null is the personal vault.
 */
object EncryptionStateResolver {

    fun resolve(fromVaultId: Long?, toVaultId: Long?): String = when {
        fromVaultId == null && toVaultId == null -> "FromPersonalToPersonal"
        fromVaultId == null -> "FromPersonalToShared"
        toVaultId == null -> "FromSharedToPersonal"
        else -> "FromSharedToShared"
    }
}
