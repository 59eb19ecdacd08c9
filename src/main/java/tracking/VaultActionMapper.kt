package tracking

import app.analytics.KeyActionsContract
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel

/**
 * Turns the move/copy flow's values (action titles, vault ids, models, credentials modes) into
 * the analytics types.
 */
class VaultActionMapper {
    companion object {
        /** "Move" or "Copy"; null for any other title. */
        fun toVaultActionType(action: String?): KeyActionsContract.VaultActionType? = when (action) {
            "Move" -> KeyActionsContract.VaultActionType.MOVE
            "Copy" -> KeyActionsContract.VaultActionType.COPY
            else -> null
        }

        fun toTargetVaultType(isSameVault: Boolean): KeyActionsContract.TargetVaultType =
            if (isSameVault) KeyActionsContract.TargetVaultType.SAME_VAULT else KeyActionsContract.TargetVaultType.OTHER_VAULT

        /** An entry encrypted with no vault key is in the personal vault. */
        fun toSourceVaultType(encryptedWith: Long?): KeyActionsContract.SourceVaultType =
            if (encryptedWith == null) KeyActionsContract.SourceVaultType.PERSONAL else KeyActionsContract.SourceVaultType.TEAM

        fun toEntitiesType(models: List<SyncableModel>): KeyActionsContract.EntitiesType =
            if (models.all { it is RuleDBModel }) KeyActionsContract.EntitiesType.PORT_FORWARDING_RULES
            else KeyActionsContract.EntitiesType.MIXED

        fun toCredentialsModeType(mode: String?): KeyActionsContract.CredentialsModeType? = when (mode) {
            "multikey" -> KeyActionsContract.CredentialsModeType.MULTIKEY
            "credentials_sharing" -> KeyActionsContract.CredentialsModeType.CREDENTIALS_SHARING
            "no_credentials_sharing" -> KeyActionsContract.CredentialsModeType.NO_CREDENTIALS_SHARING
            else -> null
        }
    }
}
