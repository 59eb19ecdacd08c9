/*
 * Opens the vault selector bottom sheet for the SSH key editor. It builds the selector arguments
 * from the id, the "Move" label and the multi-select flag, and uses the id again as the group id.
 * It then creates the dialog with the screen as its listener, stores it on the screen and shows
 * it.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import com.server.auditor.ssh.client.widget.EditorVaultSelectorDialog
import kotlinx.coroutines.CoroutineScope
import app.vaultselector.VaultSelectorArgs

internal class ShowVaultSelectorSheet {

    private val id: Long?

    private val isMultiSelect: Boolean

    private val screen: SshKeyEditorScreen

    constructor(id: Long?, isMultiSelect: Boolean, screen: SshKeyEditorScreen) {
        this.id = id
        this.isMultiSelect = isMultiSelect
        this.screen = screen
    }

    suspend fun invoke(scope: CoroutineScope) {
        val selectionItem = VaultSelectorArgs
            .create(id, "Move")
            .apply { setMultiSelect(isMultiSelect) }
            .apply { setGroupId(id) }

        // The second constructor parameter keeps its default value
        val fragment = EditorVaultSelectorDialog(selectionItem, listener = screen)

        // The screen keeps this reference to the dialog it is about to show.
        screen.editorVaultSelectorDialog = fragment

        // The tag lets the activity's fragment manager find this sheet again later.
        screen.editorVaultSelectorDialog
            ?.show(screen.requireActivity().supportFragmentManager, "EditorVaultSelectorBottomSheetDialogTag")
    }
}
