/*
 * Opens the host selector from the key editor, passing the given key model so the selector knows
 * which key it works on.
 */
package com.server.auditor.ssh.client.navigation.sshkey

import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.database.models.SshKeyDBModel

internal suspend fun SshKeyEditorScreen.navigateToHostSelectorCoroutine(model: SshKeyDBModel) {
    findNavController().navigate(
        SshKeyEditorScreenDirections.actionEditSshKeyFragmentToSshKeyHostSelector(model)
    )
}
