// Stand-in for OneSignal's Android SDK (3.x) together with its push service, which is gone: init
// gives this device a player id (kept in its SharedPreferences); postNotification delivers a push
// to this device when include_player_ids holds its player id and the device is subscribed, calling
// the received handler and, with inFocusDisplaying Notification, showing it in the status bar, where
// a tap calls the opened handler. The response handler gets {"id", "recipients"} on delivery and
// {"errors"} otherwise. Handlers run on the main looper.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    private static final String ACTION_OPENED = "com.onesignal.NOTIFICATION_OPENED";
    private static final String CHANNEL_ID = "onesignal";
    private static Builder settings;
    private static String playerId;
    private static final Map<String, String> tags = new HashMap<>();

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }

    public static Builder startInit(Context context) {
        return new Builder(context.getApplicationContext());
    }

    public static class Builder {
        private final Context context;
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            settings = this;
            SharedPreferences prefs = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            playerId = prefs.getString("player_id", null);
            if (playerId == null) {
                playerId = UUID.randomUUID().toString();
                prefs.edit().putString("player_id", playerId).apply();
            }
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    opened(intent.getStringExtra("notification"));
                }
            }, new IntentFilter(ACTION_OPENED));
        }
    }

    /**
     * Tags are only kept in this process's map and go nowhere, unlike OneSignal, which sends them
     * to the player's record on its servers.
     */
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void idsAvailable(final IdsAvailableHandler handler) {
        final String userId = playerId;
        onMain(new Runnable() {
            @Override
            public void run() {
                // There is no push token (registration id) without Google's push service.
                handler.idsAvailable(userId, null);
            }
        });
    }

    public static void postNotification(final JSONObject json, final PostNotificationResponseHandler handler) {
        onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray ids = json.optJSONArray("include_player_ids");
                    boolean toThisDevice = false;
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        toThisDevice |= ids.getString(i).equals(playerId);
                    }
                    if (toThisDevice && subscribed()) {
                        String id = UUID.randomUUID().toString();
                        deliver(json, id);
                        handler.onSuccess(new JSONObject().put("id", id).put("recipients", 1));
                    } else {
                        handler.onFailure(new JSONObject().put("errors",
                                new JSONArray().put("All included players are not subscribed")));
                    }
                } catch (JSONException e) {
                    handler.onFailure(new JSONObject());
                }
            }
        });
    }

    private static boolean subscribed() {
        return settings != null && (!settings.unsubscribeWhenDisabled
                || NotificationManagerCompat.from(settings.context).areNotificationsEnabled());
    }

    private static void deliver(JSONObject json, String id) {
        if (settings.receivedHandler != null) {
            settings.receivedHandler.notificationReceived(notification(json));
        }
        // Every option but Notification shows nothing here, including the default InAppAlert,
        // unlike OneSignal, which shows an in-app alert dialog for a push that arrives while the
        // app is in focus.
        if (settings.displayOption != OSInFocusDisplayOption.Notification) {
            return;
        }
        Context context = settings.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(ACTION_OPENED).setPackage(context.getPackageName())
                .putExtra("notification", json.toString());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(notification(json).payload.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id.hashCode(), open, flags));
        manager.notify(id.hashCode(), builder.build());
    }

    private static void opened(String json) {
        if (settings == null || settings.openedHandler == null || json == null) {
            return;
        }
        try {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = notification(new JSONObject(json));
            result.action = new OSNotificationAction();
            result.action.type = OSNotificationAction.ActionType.Opened;
            settings.openedHandler.notificationOpened(result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static OSNotification notification(JSONObject json) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        JSONObject contents = json.optJSONObject("contents");
        notification.payload.body = contents == null ? null : contents.optString("en", null);
        notification.payload.additionalData = json.optJSONObject("data");
        return notification;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
