// Stand-in for Firebase's com.google.firebase.auth.TwitterAuthProvider: a credential from a Twitter
// OAuth token and secret.
package com.google.firebase.auth;

public class TwitterAuthProvider {

    public static final String PROVIDER_ID = "twitter.com";

    private TwitterAuthProvider() {
    }

    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential(PROVIDER_ID, token + ":" + secret) {
        };
    }
}
