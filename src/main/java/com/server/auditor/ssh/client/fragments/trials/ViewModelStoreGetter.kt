/*
 * Returns the hosting activity's view-model store, so view models obtained with it are shared
 * across the activity's scope.
 */
package com.server.auditor.ssh.client.fragments.trials

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

internal class ViewModelStoreGetter(f: Fragment) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    private val f: Fragment = f
    override fun invoke(): ViewModelStore {
        return f.requireActivity().viewModelStore
    }
}
