/*
 * Builds the CreationExtras for a view model. A non-null producer result wins; otherwise the
 * extras come from the lazily resolved owner's defaults, or CreationExtras.Empty when the owner
 * has no default factory.
 */
package com.server.auditor.ssh.client.fragments;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    final kotlin.jvm.functions.Function0 $extrasProducer;
    final kotlin.Lazy $owner$delegate;

    public CreationExtrasProvider(kotlin.jvm.functions.Function0 extrasProducer, kotlin.Lazy owner) {
        super(0);
        this.$extrasProducer = extrasProducer;
        this.$owner$delegate = owner;
    }

    @Override
    public final androidx.lifecycle.viewmodel.CreationExtras invoke() {
        androidx.lifecycle.viewmodel.CreationExtras defaultViewModelCreationExtras;
        kotlin.jvm.functions.Function0 producer = this.$extrasProducer;
        // When the producer is null, as in SetupTalmeLioSuccessScreen's constructor, or when it
        // returns null, control falls through to the owner lookup.
        if (producer != null && (defaultViewModelCreationExtras = (androidx.lifecycle.viewmodel.CreationExtras) producer.invoke()) != null) {
            return defaultViewModelCreationExtras;
        }
        // Resolving the Lazy here creates the owner on first use; later calls reuse the same
        // owner.
        ViewModelStoreOwner owner = (ViewModelStoreOwner) this.$owner$delegate.getValue();
        HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory = owner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) owner : null;
        // An owner that is not a HasDefaultViewModelProviderFactory yields the empty extras rather
        // than null.
        return hasDefaultViewModelProviderFactory != null ? hasDefaultViewModelProviderFactory.getDefaultViewModelCreationExtras() : androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }
}
