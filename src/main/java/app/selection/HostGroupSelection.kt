package app.selection

/**
 * A vault flow: the vault chosen as the target of a move or copy (null for the personal vault),
 * the action ("Move", "Copy", "Create"), whether it runs from an edit form, the folder picked so
 * far, and how credentials go along ("multikey", "no_credentials_sharing", ...).
 */
data class HostGroupSelection(
    val vaultId: Long?,
    val isEditForm: Boolean,
    val action: String,
    val isCopyFlow: Boolean,
    val isMoveFlow: Boolean,
    val isCreateFlow: Boolean,
    var currentFolderId: Long?,
    val credentialsMode: String,
    val vaultName: String? = null,
) {
    /** The vault the flow started in and is compared with. */
    val folderId: Long?
        get() = vaultId

    val targetVaultId: Long?
        get() = vaultId

    val actionName: String
        get() = action

    val selectedType: String
        get() = credentialsMode

    fun selectedVault(): Long? = vaultId
}
