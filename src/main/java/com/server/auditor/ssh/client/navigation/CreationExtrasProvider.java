/*
 * Supplies the CreationExtras used when a view model is created for an activity. It calls the
 * optional producer and falls back to the activity's default extras when the producer is null or
 * returns null. ViewModelLazy receives it and calls it when the view model is first created.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.activity.ComponentActivity;

import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    final ComponentActivity activity;
    final kotlin.jvm.functions.Function0 extrasProducer;

    public CreationExtrasProvider(kotlin.jvm.functions.Function0 extrasProducer, ComponentActivity activity) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.activity = activity;
    }

    @Override
    public final androidx.lifecycle.viewmodel.CreationExtras invoke() {
        androidx.lifecycle.viewmodel.CreationExtras result;
        kotlin.jvm.functions.Function0 producer = extrasProducer;
        return (producer == null || (result = (androidx.lifecycle.viewmodel.CreationExtras) producer.invoke()) == null)
                ? activity.getDefaultViewModelCreationExtras()
                : result;
    }
}
