// Stand-in for Firebase's com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: a wrong password, SMS code or malformed phone number.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
