package soldezo

import app.vault.ui.PersonalVaultKeyData
import app.vault.ui.VaultKeyData

/**
 * What a team key sync (TeamKeyRepository) found: the user's personal vault key data, the team's
 * vault keys decrypted for this user, and whether the sync failed.
 */
class SyncResult private constructor(
    val personalVaultKeyData: PersonalVaultKeyData?,
    val vaultKeys: List<VaultKeyData>,
    val isFailed: Boolean,
) {
    companion object {
        /** Team keys are off: only the personal key counts. */
        fun personalKeyOnly(personalKey: PersonalVaultKeyData) = SyncResult(personalKey, emptyList(), false)

        /** No personal key: nothing to decrypt team keys with. */
        fun noKeys() = SyncResult(null, emptyList(), false)

        /** The team has no keys for the user (or they could not be fetched). */
        fun withoutTeamKeys(personalKey: PersonalVaultKeyData) = SyncResult(personalKey, emptyList(), false)

        fun withTeamKeys(personalKey: PersonalVaultKeyData, teamKeys: List<VaultKeyData>) =
            SyncResult(personalKey, teamKeys, false)

        /** The team's keys could not be fetched or a key could not be decrypted. */
        fun failed(personalKey: PersonalVaultKeyData) = SyncResult(personalKey, emptyList(), true)
    }
}
