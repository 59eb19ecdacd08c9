package com.server.auditor.ssh.client.navigation.sshkey

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Supplies the arguments bundle of [fragment], failing when it has none. */
class FragmentArgumentsProvider(
    private val fragment: Fragment,
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        // Throws IllegalStateException rather than returning an empty bundle, so missing arguments
        // fail at first use.
        return fragment.arguments ?: error("Fragment $fragment has null arguments")
    }
}
