// Stand-in for Twitter Kit's authorization screen (core 3.x, OAuthActivity): authorizes the app
// (its consumer key) for the first Twitter account of the device (AccountManager, type
// "com.twitter.android.auth.login") and finishes with that user's access token and secret; with
// no such account the result is RESULT_CANCELED. The token is "<user id>-<hex>" like Twitter's; the
// same account and app always get the same token and secret.
package com.twitter.sdk.android.core.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OAuthActivity extends Activity {
    static final String EXTRA_CONSUMER_KEY = "consumerKey";
    static final String EXTRA_CONSUMER_SECRET = "consumerSecret";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_SECRET = "secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Twitter Kit signs in through Twitter's web page instead; this reads a device account
        // without network.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.twitter.android.auth.login");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            String name = accounts[0].name;
            String key = getIntent().getStringExtra(EXTRA_CONSUMER_KEY);
            String secret = getIntent().getStringExtra(EXTRA_CONSUMER_SECRET);
            long userId = Long.parseLong(sha256("user:" + name).substring(0, 15), 16);
            Intent result = new Intent();
            result.putExtra(EXTRA_TOKEN, userId + "-" + sha256("token:" + key + ":" + name).substring(0, 31));
            result.putExtra(EXTRA_SECRET, sha256("secret:" + secret + ":" + name).substring(0, 45));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
