// Stand-in for OneSignal's OSNotificationOpenResult (3.x): the push that was opened and how.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
