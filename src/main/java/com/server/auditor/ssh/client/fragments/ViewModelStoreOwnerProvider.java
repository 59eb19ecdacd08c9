/*
 * Calls the supplied producer and casts its result to ViewModelStoreOwner; in the screen, the
 * producer yields the fragment itself. A result of another type fails with ClassCastException.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreOwnerProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    final kotlin.jvm.functions.Function0 $ownerProducer;

    public ViewModelStoreOwnerProvider(kotlin.jvm.functions.Function0 ownerProducer) {
        super(0);
        this.$ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStoreOwner invoke() {
        // Called once by the owner Lazy, so the producer runs only when the owner is first needed.
        return (ViewModelStoreOwner) this.$ownerProducer.invoke();
    }
}
