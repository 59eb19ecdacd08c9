/*
 * Opens the host selector from the SSH key editor screen through its nav controller, passing the
 * given id as the host group id.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope

internal class ShowHostSelectorAction {

    private val id: Long?

    private val screen: SshKeyEditorScreen

    constructor(id: Long?, screen: SshKeyEditorScreen) {
        this.id = id
        this.screen = screen
    }

    suspend fun invoke(scope: CoroutineScope) {
        val action = SshKeyEditorScreenDirections.actionEditSshKeyFragmentToSshKeyHostSelector(null)
        // A null id is sent as HOST_GROUP_ITEM_ID, which is -1024.
        action.setHostGroupId(id ?: HOST_GROUP_ITEM_ID)
        screen.findNavController().navigate(action)
    }
}

private const val HOST_GROUP_ITEM_ID = -1024L
