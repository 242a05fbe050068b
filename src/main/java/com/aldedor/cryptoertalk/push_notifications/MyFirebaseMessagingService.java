/*
 * Receives Firebase Cloud Messaging messages; the override takes each incoming message and does
 * nothing with it.
 */
package com.aldedor.cryptoertalk.push_notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
