package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.server.auditor.ssh.client.models.NavigationLong

/** The host selection's arguments: the hosts it must not offer, and the group it starts in. */
class HostSelectionArgs(
    val filteredHostsId: LongArray,
    val selectedHostIdLiveData: NavigationLong,
) : NavArgs {

    fun toBundle(): Bundle = bundleOf("filteredHostsId" to filteredHostsId, "selectedHostIdLiveData" to selectedHostIdLiveData)

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = HostSelectionArgs(
            bundle.getLongArray("filteredHostsId") ?: LongArray(0),
            bundle.getParcelable("selectedHostIdLiveData") ?: NavigationLong(null),
        )
    }
}
