package com.server.auditor.ssh.client.navigation.chainhosts

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.NavigationLong
import navargs.BundleNavDirections

/** Where the chain editor leads: the host selection, without the hosts it must not offer. */
object ChainHostEditorDirections {

    fun actionChainHostEditorToHostSelection(filteredHostsId: LongArray, selectedHostIdLiveData: NavigationLong): NavDirections =
        BundleNavDirections(
            R.id.action_chainHostEditor_to_hostSelection,
            bundleOf("filteredHostsId" to filteredHostsId, "selectedHostIdLiveData" to selectedHostIdLiveData),
        )
}
