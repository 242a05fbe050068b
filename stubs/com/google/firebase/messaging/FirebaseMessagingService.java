// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: the service the
// app subclasses to receive push messages; no push server reaches the stand-in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
