// Stand-in for Firebase's com.google.firebase.auth.GoogleAuthProvider: a credential from a Google
// sign-in id token (or access token).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken) {
        };
    }
}
