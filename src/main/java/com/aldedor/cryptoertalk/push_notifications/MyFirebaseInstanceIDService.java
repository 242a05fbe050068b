/*
 * Logs the current Firebase instance ID token under the tag "firebase" each time the token is
 * refreshed, after the base service handles the refresh.
 */
package com.aldedor.cryptoertalk.push_notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d("firebase", "token: " + FirebaseInstanceId.getInstance().getToken());
    }
}
