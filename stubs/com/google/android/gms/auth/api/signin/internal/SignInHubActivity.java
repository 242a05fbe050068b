// Stand-in for Google Play services' sign-in screen (auth, SignInHubActivity): signs in the first
// Google account of the device (AccountManager, type "com.google") and finishes with it as the
// result; with no such account the result is RESULT_CANCELED. The ID token is an unsigned JWT
// (alg "none") with iss, aud (the server client id), sub (a stable id of the account) and email.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            // Takes the first account without asking; Play services lets the user choose one.
            String email = accounts[0].name;
            String id = UUID.nameUUIDFromBytes(("google:" + email).getBytes(StandardCharsets.UTF_8)).toString();
            Intent result = new Intent();
            result.putExtra(EXTRA_ACCOUNT_ID, id);
            if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                result.putExtra(EXTRA_EMAIL, email);
            }
            String clientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);
            if (clientId != null) {
                result.putExtra(EXTRA_ID_TOKEN, idToken(clientId, id, email));
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private static String idToken(String clientId, String id, String email) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
                    .put("sub", id).put("email", email);
            return base64(header) + "." + base64(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
