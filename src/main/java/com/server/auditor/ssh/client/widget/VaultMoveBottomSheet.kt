package com.server.auditor.ssh.client.widget

import androidx.fragment.app.FragmentManager
import app.selection.HostGroupSelection
import vaultflow.VaultFlowData

/**
 * Asks, before an editor's entity moves with its linked hosts to the vault of [vaultFlowData], how
 * their credentials go along: the [CredentialsModeBottomSheet] over that flow.
 */
class VaultMoveBottomSheet(
    listener: VaultMoveBottomSheetListener,
    vaultFlowData: VaultFlowData,
    multikeyOffered: Boolean,
) {

    private val sheet = CredentialsModeBottomSheet(
        listener,
        HostGroupSelection(
            vaultFlowData.encryptedWith,
            vaultFlowData.isEditForm,
            vaultFlowData.actionTitle,
            vaultFlowData.isCopyFlow,
            vaultFlowData.isMoveFlow,
            false,
            vaultFlowData.sourceEncryptedWith,
            "",
            vaultFlowData.vaultTitle,
        ),
        multikeyOffered,
    )

    fun show(fragmentManager: FragmentManager, tag: String) {
        sheet.show(fragmentManager, tag)
    }

    fun dismiss() {
        if (sheet.isAdded) sheet.dismiss()
    }

    fun dismissDialog() = dismiss()
}
