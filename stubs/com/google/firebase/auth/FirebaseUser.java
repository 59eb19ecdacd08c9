package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/** Stands in for Firebase Authentication's signed-in user: their email and ID token. */
public abstract class FirebaseUser {
    public abstract String getEmail();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
