// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: a received push message
// (the app reads nothing from it).
package com.google.firebase.messaging;

public final class RemoteMessage {
}
