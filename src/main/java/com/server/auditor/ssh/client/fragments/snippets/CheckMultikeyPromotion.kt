/*
 * Routes a host selection on the snippet editor screen either to the multikey promotion or on to
 * vault selection, based on the selection type and a stored preference.
 */
package com.server.auditor.ssh.client.fragments.snippets

import com.server.auditor.ssh.client.app.AppStorage
import app.selection.HostGroupSelection
import vaultflow.VaultFlowData

internal suspend fun checkMultikeyPromotion(selectedHost: HostGroupSelection, snippetEditorScreen: SnippetEditorScreen) {
    // An unset preference reads as true, so the promotion shows until the flag is stored as false.
    val showMultikeyPromotion: Boolean =
        AppStorage.getInstance().sharedPreferences.getBoolean(
            "authorized_feature_show_multikey_promotion", true)

    if (selectedHost.selectedType == "multikey" && showMultikeyPromotion) {
        snippetEditorScreen.showMultikeyPromotion()
    } else {
        snippetEditorScreen.handleVaultSelection(
            VaultFlowData(selectedHost.vaultId, selectedHost.isEditForm, selectedHost.action,
                selectedHost.isCopyFlow, selectedHost.isMoveFlow, false, selectedHost.currentFolderId,
                selectedHost.vaultName))
    }
}
