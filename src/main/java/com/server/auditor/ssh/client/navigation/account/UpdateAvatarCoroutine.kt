/*
 * Sets the toolbar avatar: with no URI the presenter shows the default avatar, given the team-id
 * count; otherwise the image loads from the URI and the first-letter placeholder is hidden.
 */
package com.server.auditor.ssh.client.navigation.account

import android.net.Uri
import androidx.core.view.isVisible
import com.server.auditor.ssh.client.widget.TeamOnlineWidget

internal fun AccountStartScreen.updateAvatar(uri: Uri?) {
    if (uri == null) {
        presenter.showDefaultAvatar(TeamOnlineWidget.getTeamIds().size)
    } else {
        val context = requireContext()
        getBindingOrThrow().toolbarLayout.avatarImage.setImageURI(uri)
        getBindingOrThrow().toolbarLayout.firstLetter.isVisible = false
    }
}
