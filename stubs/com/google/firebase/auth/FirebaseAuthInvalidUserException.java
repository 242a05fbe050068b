// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuthInvalidUserException: no account for the email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
