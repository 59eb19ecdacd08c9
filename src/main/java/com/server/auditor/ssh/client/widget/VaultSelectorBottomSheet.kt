package com.server.auditor.ssh.client.widget

import androidx.fragment.app.FragmentManager
import app.selection.HostGroupSelection
import app.vaultselector.VaultSelectorArgs
import vaultflow.VaultFlowData

/**
 * An editor's vault sheet over a [VaultFlowData]: the vault list of [EditorVaultSelectorDialog],
 * whose pick comes back to the listener as the flow data with the picked vault.
 */
class VaultSelectorBottomSheet(
    private val vaultFlowData: VaultFlowData,
    allowCreate: Boolean,
    private val listener: VaultSelectorBottomSheetListener,
) {

    private val dialog = EditorVaultSelectorDialog(
        VaultSelectorArgs.createVaultFlowData(vaultFlowData.encryptedWith, vaultFlowData.actionTitle),
        allowCreate,
        object : VaultSelectionListener {
            override fun onTargetVaultSelected(selection: HostGroupSelection) {
                listener.onVaultSelected(
                    vaultFlowData.copy(encryptedWith = selection.vaultId, vaultTitle = selection.vaultName)
                )
            }

            override fun onPrimaryActionRequested() {
                listener.onVaultSelectionBlocked(vaultFlowData)
            }
        },
    )

    fun show(fragmentManager: FragmentManager, tag: String) {
        dialog.show(fragmentManager, tag)
    }

    fun dismiss() {
        if (dialog.isAdded) dialog.dismiss()
    }

    fun dismissDialog() = dismiss()
}
