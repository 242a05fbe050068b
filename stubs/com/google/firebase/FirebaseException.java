// Stand-in for Firebase's com.google.firebase.FirebaseException: base of the auth and storage
// failures.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
