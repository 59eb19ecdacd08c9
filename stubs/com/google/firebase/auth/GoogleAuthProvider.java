package com.google.firebase.auth;

/** Stands in for Firebase Authentication's Google provider: makes the credential of a Google ID token. */
public final class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID);
    }
}
