package com.server.auditor.ssh.client.fragments;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;

import gq.u_2;

/**
 * Gets the store from the lazily resolved owner, so the view model's scope follows that owner.
 */
public final class ViewModelStoreProvider extends u_2 implements fq.a_2 {
    final sp.n_2 $backStackEntry$delegate;

    public ViewModelStoreProvider(sp.n_2 owner) {
        super(0);
        this.$backStackEntry$delegate = owner;
    }

    @Override
    public final ViewModelStore b() {
        return FragmentViewModelLazyKt.a(this.$backStackEntry$delegate).getViewModelStore();
    }
}
