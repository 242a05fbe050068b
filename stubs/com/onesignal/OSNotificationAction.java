// Stand-in for OneSignal's OSNotificationAction (3.x): how a push was opened.
package com.onesignal;

public class OSNotificationAction {
    public ActionType type;

    public enum ActionType {
        Opened, ActionTaken
    }
}
