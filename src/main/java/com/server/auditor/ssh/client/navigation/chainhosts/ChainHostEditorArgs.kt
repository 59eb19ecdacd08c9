package com.server.auditor.ssh.client.navigation.chainhosts

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.NavigationLong

/**
 * The chain editor's arguments: the final host's name, its chain so far, whether the chain is a
 * host's or a group's, the host's id (-1 for a host not saved yet) and the host selection's start.
 */
class ChainHostEditorArgs(
    val finishChainHostNameKey: String?,
    val chainingHost: ChainingHost?,
    val chainingTypeKey: String?,
    val hostId: Long,
    val selectedHostId: NavigationLong,
) : NavArgs {

    fun toBundle(): Bundle = bundleOf(
        "finishChainHostNameKey" to finishChainHostNameKey,
        "chainingHost" to chainingHost,
        "chainingTypeKey" to chainingTypeKey,
        "hostId" to hostId,
        "selectedHostId" to selectedHostId,
    )

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = ChainHostEditorArgs(
            bundle.getString("finishChainHostNameKey"),
            bundle.getParcelable("chainingHost"),
            bundle.getString("chainingTypeKey"),
            bundle.getLong("hostId", -1L),
            bundle.getParcelable("selectedHostId") ?: NavigationLong(null),
        )
    }
}
