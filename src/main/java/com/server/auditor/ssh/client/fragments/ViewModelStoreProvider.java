/*
 * Supplies the ViewModelStore of the lazily resolved owner. It shares the owner Lazy with
 * CreationExtrasProvider, so both use the same owner.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    final kotlin.Lazy $backStackEntry$delegate;

    public ViewModelStoreProvider(kotlin.Lazy owner) {
        super(0);
        this.$backStackEntry$delegate = owner;
    }

    @Override
    public final ViewModelStore invoke() {
        // Reading the Lazy creates the owner on first use; the store is then fetched from that
        // owner on every call.
        return ((ViewModelStoreOwner) this.$backStackEntry$delegate.getValue()).getViewModelStore();
    }
}
