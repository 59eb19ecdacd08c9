// Stands in for Firebase Cloud Messaging's client. The push service can't be had here (no Firebase
// project, no Google servers), so the device never gets a push token: getToken() fails and callers
// keep the token they stored before.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("Push messaging is not available in this build"));
    }
}
