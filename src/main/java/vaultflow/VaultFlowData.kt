package vaultflow

/**
 * A vault choice made from an editor: the vault picked (null for the personal vault), whether it
 * runs from the edit form, the action ("Move", "Copy", "Create"), whether the editor has unsaved
 * changes, the vault the entity was in and the picked vault's title.
 */
data class VaultFlowData(
    val encryptedWith: Long?,
    val isEditForm: Boolean,
    val actionTitle: String,
    val isCopyFlow: Boolean,
    val isMoveFlow: Boolean,
    val hasUnsavedChanges: Boolean,
    val sourceEncryptedWith: Long?,
    val vaultTitle: String? = null,
)
