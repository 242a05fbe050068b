/*
 * Runs when a OneSignal push arrives and reads the payload's extra JSON. It logs the data and
 * reads the "profile" and "type" keys. For any type other than FOLLOW, it parses the "tweet" field
 * with Gson and starts a profile lookup: for MENTION the profile named by "profile", for the rest
 * the tweet's author. Exceptions thrown while reading the JSON are caught and printed.
 */
package com.aldedor.cryptoertalk.notifications;

import android.content.Context;
import android.util.Log;

import com.aldedor.cryptoertalk.BaseApp;
import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.google.gson.Gson;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONObject;

public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    Context mContext = BaseApp.getAppContext();

    @Override
    public void notificationReceived(OSNotification notification) {
        // json data received with the notification


        try {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                Gson gson = new Gson();
                Log.d("NotificationReceived", data.toString());
                data.optString("customkey", null);
                // Both keys are read with getString, which throws JSONException when a key is
                // missing, so every push, follow ones included, needs "profile" and "type" to get
                // past here.
                final String profileId = data.getString("profile");
                final String tweetType = data.getString("type");
                // Follow pushes stop here; only the other types carry a "tweet" field to parse.
                if (!tweetType.equalsIgnoreCase(NotificationType.FOLLOW.toString())) {
                    final Tweets tweet = gson.fromJson(data.getString("tweet"), Tweets.class);
                    // The type is compared with the enum name, case ignored; a mention is looked
                    // up by the ID from "profile", while other types go by the tweet author's user
                    // ID, and a null original tweet throws into the catch below.
                    if (data.getString("type").equalsIgnoreCase(NotificationType.MENTION.toString())) {
                        Injection.provideUserDataRepo().checkIsUserHasProfile(profileId, new DisposableObserver<UserProfile>() {
                            @Override
                            public void onNext(UserProfile profile) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    } else {
                        Injection.provideUserDataRepo().checkIsUserHasProfile(tweet.getTweetOriginal().getUserID(), new DisposableObserver<UserProfile>() {
                            @Override
                            public void onNext(UserProfile profile) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                }
            }

        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNotifcation(Tweets tweet, UserProfile profile, JSONObject data, OSNotification notification) {
        try {
            NotificationModel model = new NotificationModel();
            model.setUserID(profile.getUserID());
            model.setNotificationType(data.getString("type"));
            model.setSeen(false);
            model.setTweetID(tweet.getTweetOriginal().getTweetsID());
            model.setContent(notification.payload.body);
            String notificationID = tweet.getTweetOriginal().getTweetsID() + data.getString("type");
            model.setNotificationID(notificationID);
            Injection.provideNotificationRepo().createNewNotification(model, new DisposableObserver() {
                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    Log.d("Notification", "Success");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
