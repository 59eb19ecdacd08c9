/*
 * Supplies a fragment's arguments bundle on demand, and throws IllegalStateException when the
 * fragment has no arguments set.
 */
package com.server.auditor.ssh.client.fragments.trials

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Lambda

internal class ArgumentsProvider(private val f: Fragment) : Lambda<Bundle>(0), () -> Bundle {
    override fun invoke(): Bundle {
        return f.getArguments()
            ?: throw IllegalStateException("Fragment " + f + " has null arguments")
    }
}
