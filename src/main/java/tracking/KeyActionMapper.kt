package tracking

import app.analytics.KeyActionsContract

/** Maps the key editor's vault flow values to the values its analytics events carry. */
object KeyActionMapper {

    /** The vault action named by a flow's action ("Move", "Copy", "Create"); null for Create and others. */
    fun fromPath(actionName: String): KeyActionsContract.VaultActionType? = when (actionName) {
        "Move" -> KeyActionsContract.VaultActionType.MOVE
        "Copy" -> KeyActionsContract.VaultActionType.COPY
        else -> null
    }

    fun fromFlag(isPersonal: Boolean): KeyActionsContract.CredentialsMode =
        if (isPersonal) KeyActionsContract.CredentialsMode.PERSONAL
        else KeyActionsContract.CredentialsMode.NOT_MINUSPERSONAL

    /** A key with no vault id is a personal one. */
    fun fromEncryptedWith(encryptedWith: Long?): KeyActionsContract.SourceVaultType =
        if (encryptedWith == null) KeyActionsContract.SourceVaultType.PERSONAL
        else KeyActionsContract.SourceVaultType.TEAM
}
