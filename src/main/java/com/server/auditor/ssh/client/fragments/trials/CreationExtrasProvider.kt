/*
 * Produces view-model creation extras for a fragment, preferring a caller-supplied producer and
 * otherwise using the hosting activity's defaults through requireActivity, which throws when the
 * fragment is detached.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class CreationExtrasProvider(
    extrasProducer: (() -> CreationExtras?)?,
    f: Fragment,
) : Lambda<CreationExtras>(0), () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras?)? = extrasProducer
    private val f: Fragment = f
    override fun invoke(): CreationExtras {
        var extras: CreationExtras? = null
        val extrasProducer: (() -> CreationExtras?)? = extrasProducer
        // The producer's result is stored in extras while it is tested, so it is called only once,
        // and a null result falls through exactly like a missing producer.
        if (extrasProducer != null && extrasProducer.invoke()
                .also { extras = it } != null
        ) return extras!!
        // Fall back to the activity's extras when no producer is given or it yields none
        return f.requireActivity().defaultViewModelCreationExtras
    }
}
