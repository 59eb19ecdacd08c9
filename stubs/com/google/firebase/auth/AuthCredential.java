package com.google.firebase.auth;

/** Stands in for Firebase Authentication's credential: the provider it is for. */
public class AuthCredential {

    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
