package app.vaultselector

import app.selection.HostGroupSelection

/**
 * What EditorVaultSelectorDialog is opened with: the vault the entities are in now (-1 when they
 * come from several vaults), the action ("Move", "Copy") and whether it runs from an editor form.
 */
class VaultSelectorArgs(
    val sourceVaultId: Long?,
    val action: String,
    val isEditForm: Boolean,
) {
    var isMultiSelect = false
        private set
    private var groupId: Long? = sourceVaultId

    fun setMultiSelect(multiSelect: Boolean) {
        isMultiSelect = multiSelect
    }

    /** The vault marked as chosen when the sheet opens. */
    fun setGroupId(groupId: Long?) {
        this.groupId = groupId
    }

    /** The flow VaultsSelectorPresenter works on. */
    fun toVaultFlowData(): HostGroupSelection = HostGroupSelection(
        sourceVaultId, isEditForm, action, action == "Copy", action == "Move", action == "Create",
        groupId, "",
    )

    /** The flow handed to the listener once a vault is picked. */
    fun toSelection(targetVaultId: Long?, vaultName: String?): HostGroupSelection = HostGroupSelection(
        targetVaultId, isEditForm, action, action == "Copy", action == "Move", action == "Create",
        targetVaultId, "", vaultName,
    )

    companion object {
        /** Move or copy from a list's context menu. */
        @JvmStatic
        fun create(sourceVaultId: Long?, action: String) = VaultSelectorArgs(sourceVaultId, action, false)

        /** Vault choice from an editor form. */
        @JvmStatic
        fun createVaultFlowData(vaultId: Long?, action: String) = VaultSelectorArgs(vaultId, action, true)
    }
}
