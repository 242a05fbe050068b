// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: the service the app
// subclasses to hear of a new token; nothing rotates the stand-in's token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
