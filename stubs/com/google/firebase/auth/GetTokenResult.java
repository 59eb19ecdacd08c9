package com.google.firebase.auth;

/** Stands in for Firebase Authentication's ID token result. */
public interface GetTokenResult {
    String getToken();
}
