package com.server.auditor.ssh.client.fragments;

import androidx.lifecycle.ViewModelStoreOwner;

import gq.u_2;

/**
 * Defers resolving the view model store owner until the view model is first accessed.
 */
public final class ViewModelStoreOwnerProvider extends u_2 implements fq.a_2 {
    final fq.a_2 $ownerProducer;

    public ViewModelStoreOwnerProvider(fq.a_2 ownerProducer) {
        super(0);
        this.$ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStoreOwner b() {
        return (ViewModelStoreOwner) this.$ownerProducer.b();
    }
}
