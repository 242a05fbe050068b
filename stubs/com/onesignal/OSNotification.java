// Stand-in for OneSignal's OSNotification (3.x): a push as the handlers read it.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
