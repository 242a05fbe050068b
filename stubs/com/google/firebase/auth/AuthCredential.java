// Stand-in for Firebase's com.google.firebase.auth.AuthCredential: a provider's proof of identity
// (here the provider's token identifies the account, or for Facebook the user it belongs to).
package com.google.firebase.auth;

public abstract class AuthCredential {

    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
