/*
 * Handles a tap on a OneSignal push: it reads the payload's extra JSON, marks the matching stored
 * notification as seen and opens MainActivity on the follower or on the tweet. Follow pushes build
 * their intent straight away. Other types parse the "tweet" field with Gson and first look up the
 * tweet author's profile, whose onNext calls handleNotification. Both routes end in startMain,
 * which adds the signed-in user's profile and starts the activity only when that lookup emits.
 * Exceptions thrown directly inside notificationOpened are caught and printed, and then nothing
 * opens.
 */
package com.aldedor.cryptoertalk.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldedor.cryptoertalk.BaseApp;
import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONObject;

public class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

    /**
     * Read from BaseApp when the handler is built and again before each launch; a null context
     * skips opening, while the seen-status update still runs.
     */
    Context mContext = BaseApp.getAppContext();

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        // additionalData is the custom JSON sent with the push; without it a tap does nothing.
        JSONObject data = result.notification.payload.additionalData;
        try {
            Gson gson = new Gson();
            if (data != null) {
                // getString throws JSONException when a key is missing, so a payload without
                // "type", or a follow payload without "profile" or "follower", ends in the catch
                // below.
                final String notificationType = data.getString("type");
                if (notificationType.equalsIgnoreCase(NotificationType.FOLLOW.toString())) {
                    String profileId = data.getString("profile");
                    String followerID = data.getString("follower");
                    // The seen flag is keyed by follower ID plus the type string as received, e.g.
                    // follower "u1" with type "FOLLOW" gives "u1FOLLOW", and is stored under the
                    // "profile" ID.
                    String notificationID = followerID + data.getString("type");
                    Injection.provideNotificationRepo().updateNotificationSeenStatus(profileId, notificationID, true,
                            new DisposableObserver() {
                                @Override
                                public void onNext(Object o) {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onComplete() {
                                    Log.d("Notification", "update Success");
                                }
                            });
                    mContext = BaseApp.getAppContext();
                    if (mContext != null) {
                        Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
                        // NEW_TASK is needed to start an activity from the application context,
                        // which is not an activity; SINGLE_TOP lets a MainActivity already on top
                        // receive the intent instead of a new instance.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("other_user_id", followerID);
                        bundle.putString("type", notificationType);
                        intent.putExtras(bundle);
                        startMain(intent);
                    }

                } else {
                    // The "tweet" field holds the tweet as a JSON string that Gson maps onto
                    // Tweets; a null original tweet throws on the next line and is caught below.
                    final Tweets tweet = gson.fromJson(data.getString("tweet"), Tweets.class);
                    Injection.provideUserDataRepo().checkIsUserHasProfile(tweet.getTweetOriginal().getUserID(), new DisposableObserver<UserProfile>() {
                        @Override
                        public void onNext(UserProfile profile) {
                            // handleNotification runs once per profile emitted; a lookup that
                            // emits nothing opens nothing.
                            handleNotification(tweet, profile,notificationType);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a tweet notification seen for its recipient, the user signed in on this device, then
     * opens the tweet in MainActivity.
     */
    private void handleNotification(Tweets tweets, UserProfile profile, String type) {
        // The key is the original tweet's ID plus the type, e.g. "t9" and "LIKE" give "t9LIKE".
        // getCurrentUser() is null when no one is signed in, so this call needs a signed-in user.
        String notificationID = tweets.getTweetOriginal().getTweetsID()+ type;
        Injection.provideNotificationRepo().updateNotificationSeenStatus(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                notificationID, true, new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("Notification", "update Success");
                    }
                });
        mContext = BaseApp.getAppContext();
        if (mContext != null) {
            TweetsUserModelView model = new TweetsUserModelView();
            model.setTweets(tweets);
            model.setProfile(profile);
            model.setType(0);

            Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            // The tweet travels as a Parcelable TweetsUserModelView holding the tweet, its author
            // profile and type 0.
            bundle.putParcelable("tweet", model);
            intent.putExtras(bundle);
            startMain(intent);
        }
    }

    /**
     * Starts MainActivity with the signed-in user's profile under "user_profile", as SplashActivity
     * does, so a MainActivity created for the push (the app not running) has it too.
     */
    private void startMain(final Intent intent) {
        Injection.provideUserDataRepo().checkIsUserHasProfile(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                new DisposableObserver<UserProfile>() {
                    @Override
                    public void onNext(UserProfile profile) {
                        // The intent is completed and started inside onNext, so the launch waits
                        // on this lookup and happens once per profile emitted.
                        intent.putExtra("user_profile", profile);
                        mContext.startActivity(intent);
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
