/*
 * Supplies CreationExtras to a fragment's lazy ViewModel, preferring the optional producer's
 * non-null result and falling back to the host activity's default extras.
 */
package app.lock;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements Function0 {
    final Function0 extrasProducer;
    final Fragment fragment;

    public CreationExtrasProvider(Function0 extrasProducer, Fragment fragment) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.fragment = fragment;
    }

    @Override
    public final CreationExtras invoke() {
        Function0 producer = this.extrasProducer;
        CreationExtras extras;
        // requireActivity throws when the fragment is detached, so the fallback path works only
        // while it has an activity.
        return producer != null && (extras = (CreationExtras) producer.invoke()) != null 
                ? extras 
                : this.fragment.requireActivity().getDefaultViewModelCreationExtras();
    }
}
