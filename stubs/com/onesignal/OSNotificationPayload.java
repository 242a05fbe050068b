// Stand-in for OneSignal's OSNotificationPayload (3.x): a push's text ("contents") and its
// additional data ("data").
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
