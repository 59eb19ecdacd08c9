package com.google.firebase.auth;

/** Stands in for Firebase Authentication's sign-in result: the signed-in user. */
public interface AuthResult {
    FirebaseUser getUser();
}
