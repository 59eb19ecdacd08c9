package com.server.auditor.ssh.client.fragments;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import gq.u_2;

/**
 * Creation extras come from the producer when it is given and returns something non-null.
 * Otherwise they come from the owner's default extras when the owner supplies a default factory,
 * and otherwise from an empty set.
 */
public final class CreationExtrasProvider extends u_2 implements fq.a_2 {
    final fq.a_2 $extrasProducer;
    final sp.n_2 $owner$delegate;

    public CreationExtrasProvider(fq.a_2 extrasProducer, sp.n_2 owner) {
        super(0);
        this.$extrasProducer = extrasProducer;
        this.$owner$delegate = owner;
    }

    @Override
    public final o3.a_2 b() {
        o3.a_2 defaultViewModelCreationExtras;
        fq.a_2 producer = this.$extrasProducer;
        // A producer that returns null falls through to the owner-based extras.
        if (producer != null && (defaultViewModelCreationExtras = (o3.a_2) producer.b()) != null) {
            return defaultViewModelCreationExtras;
        }
        ViewModelStoreOwner owner = FragmentViewModelLazyKt.a(this.$owner$delegate);
        HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        return hasDefaultViewModelProviderFactory != null ? hasDefaultViewModelProviderFactory.getDefaultViewModelCreationExtras() : o3.a_2.a_3.b;
    }
}
