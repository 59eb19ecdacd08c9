package com.server.auditor.ssh.client.navigation;

import androidx.activity.ComponentActivity;

import gq.Lambda;

public final class CreationExtrasProvider extends Lambda implements fq.Function0 {
    final ComponentActivity activity;
    final fq.Function0 extrasProducer;

    public CreationExtrasProvider(fq.Function0 extrasProducer, ComponentActivity activity) {
        super(0);
        this.extrasProducer = extrasProducer;
        this.activity = activity;
    }

    @Override
    public final o3.CreationExtras b() {
        o3.CreationExtras result;
        fq.Function0 producer = extrasProducer;
        // Falls back to the activity's default creation extras when there is no producer or it
        // returns null. The premium screen passes null.
        return (producer == null || (result = (o3.CreationExtras) producer.b()) == null)
                ? activity.getDefaultViewModelCreationExtras()
                : result;
    }
}
