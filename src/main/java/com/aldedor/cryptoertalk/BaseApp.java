/*
 * Initializes Firebase, the Mobile Ads SDK and OneSignal push handling when the application
 * process starts, then keeps the application context in a static field so code without its own
 * Context can reach it through getAppContext.
 */
package com.aldedor.cryptoertalk;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.aldedor.cryptoertalk.notifications.NotificationOpenHandler;
import com.aldedor.cryptoertalk.notifications.NotificationReceivedHandler;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;

public class BaseApp extends MultiDexApplication {
    /**
     * Set only in onCreate, so it stays null until the application has been created.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Notifications arriving while the app is in the foreground are still shown as
        // notifications, and the device is unsubscribed while notifications are disabled.
        OneSignal
                .startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .setNotificationReceivedHandler(new NotificationReceivedHandler())
                .init();
        context = getApplicationContext();
        Log.d("Firebase", "Firebase Intialized ");
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

}
