/*
 * Static helpers shared across the app: an email check, a number check, soft keyboard hiding, a
 * blocking progress dialog, fragment switching, relative post-time labels, and three senders that
 * post a OneSignal push and also save a NotificationModel through the notification repository. The
 * senders read the signed-in user's profile from a static field that setMyProfile must fill first.
 * Each sender takes a recipient player ID; given null, it first asks the user data repository for
 * that ID and calls itself again with what arrives. The progress dialog is also held in a static
 * field, so showProgressDialog and removeProgressBar act on the most recently shown dialog.
 */
package com.aldedor.cryptoertalk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;

import io.reactivex.observers.DisposableObserver;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * Accepts a local part of letters, digits and the listed punctuation, one @, then domain
     * labels of letters, digits and hyphens joined by dots. "a@b" passes because the dotted part
     * may repeat zero times, and a hyphen in the local part fails. Because @ is itself in the
     * local-part class, "a@b@c" also matches.
     */
    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9#_~!$&'()*+,;=:.\"(),:;<>@\\[\\]\\\\]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*$";
    public static int NUMBER_OF_ADS = 5;
    /**
     * Compiled once when the class loads; validateEmail reuses it and keeps its latest matcher in
     * the static field below.
     */
    private static Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    private static Matcher matcher;
    public static final int LAST_TIMELINE_ELEMENT = 5;
    public static int LAST_TIMELINE_ELEMENT_INDEX = 0;
    /**
     * Signed-in user's profile, filled by setMyProfile. The senders read its name and ID for the
     * message text and payload, so it must be set before they run; otherwise a
     * NullPointerException ends the call inside its catch.
     */
    private static UserProfile myProfile;
    /**
     * Sent as app_id in every payload the three senders post.
     */
    public static final String APP_ID = "YOUR_ONESIGNAL_APP_ID";
    public static int NUMBER_OF_SPAM = 1;
    public static int NUMBER_OF_MESSAGES_BEFORE_DELETE = 5;


    public static boolean validateEmail(final String email) {
        // matches() needs the whole string to fit the pattern, not just a part of it.
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The profile of the given user among the profiles looked up, whatever order the lookups
     * completed in; null when none of them is that user's.
     */
    public static UserProfile profileOf(List<UserProfile> profiles, String userID) {
        // Returns the first match in list order and skips null entries; an empty list gives null.
        for (UserProfile profile : profiles) {
            if (profile != null && profile.getUserID().equals(userID)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Whether Double.parseDouble reads the text; empty text and ".", "-" or spaces alone it does
     * not.
     */
    public static boolean isNumber(String text) {
        try {
            // Besides plain decimals this accepts forms such as "1e3", "NaN" and "Infinity", and
            // it ignores surrounding whitespace, as Double.parseDouble does.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only one dialog reference is kept. Showing a second dialog replaces it, so the earlier
     * dialog can no longer be closed through removeProgressBar.
     */
    private static ProgressDialog progressDialog;

    public static void setMyProfile(UserProfile myProfile) {
        Utils.myProfile = myProfile;
    }

    public static void hideKeyboard(final View view, final Context context) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; a null view
            // does nothing.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showProgressDialog(Context context) {
        // Each call builds a new dialog and overwrites the shared reference.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.wait_message));
        // Neither a back press nor an outside touch closes it, so it stays until removeProgressBar
        // cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void removeProgressBar() {
        // Does nothing before any dialog has been shown. The field is not cleared afterwards, so
        // later calls cancel the same dialog again.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    public static void showFragment(Fragment fragment, String tag, final Activity activity) {
        // The given tag is recorded as MainActivity.CURRENT_TAG, while the back-stack entry and
        // fragment tag below use MainActivity.Current_DISPLAYED_TAG.
        MainActivity.CURRENT_TAG = tag;
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (ft != null) {
            ft.addToBackStack(MainActivity.Current_DISPLAYED_TAG);
            // replace removes whatever fragment sits in R.id.frame; because the transaction is on
            // the back stack, pressing back restores it.
            ft.replace(R.id.frame, fragment, MainActivity.Current_DISPLAYED_TAG);
            // Lets the switch go through even after the activity has saved its state, at the cost
            // that the switch may be lost when that state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Notifies a tweet's user of a like, comment or retweet by the signed-in user. The ID lookup
     * uses the user in tweet.getProfile(). Any exception while building or sending is printed, not
     * thrown.
     */
    public static void sendTweetNotification(final String playerID, final TweetsUserModelView tweet, final String type) {
        try {
            if (playerID == null) {
                // Lookup errors and completion are ignored, so if no ID arrives nothing is sent or
                // saved.
                Injection.provideUserDataRepo().getUserNotificationID(tweet.getProfile().getUserID(), new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // Re-enters with the fetched ID and takes the else branch when s is
                        // non-null.
                        sendTweetNotification(s, tweet, type);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                JSONArray include_player_ids = new JSONArray();
                // OneSignal targets devices by player ID; this array holds just the one recipient.
                include_player_ids.put(playerID);

                JSONObject content = new JSONObject();
                // Matched case-insensitively against each NotificationType's toString. A type that
                // matches none leaves contents empty, and the push is still posted.
                if (type.equalsIgnoreCase(NotificationType.LIKE.toString())) {
                    content.put("en", myProfile.getUserName() + " likes your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.COMMENT.toString())) {
                    content.put("en", myProfile.getUserName() + " commented on  your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.RETWEET.toString())) {
                    content.put("en", myProfile.getUserName() + " retweeted  your tweet");
                }

                Gson gson = new GsonBuilder().create();
                JSONObject data = new JSONObject();
                data.put("type", type);
                // The tweet is embedded as a JSON string inside data rather than as a nested
                // object, so a receiver must parse it a second time.
                String tweetJson = gson.toJson(tweet.getTweets());
                data.put("tweet", tweetJson);
                // In this sender, profile carries the sender's user ID.
                data.put("profile", myProfile.getUserID());
                JSONObject additionalData = new JSONObject();
                additionalData.put("app_id", APP_ID);
                additionalData.put("include_player_ids", include_player_ids);
                additionalData.put("data", data);
                additionalData.put("contents", content);
                // Posting is asynchronous and its outcome is only logged; the database save below
                // starts without waiting for it.
                OneSignal.postNotification(additionalData, new OneSignal.PostNotificationResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d("Notifications Success", response.toString());
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        Log.d("Notifications Failure", response.toString());
                    }
                });

                //Also to save to database
                NotificationModel notificationModel = new NotificationModel();
                // A retweet's notification is stored for the retweeted user ID; any other tweet's
                // is stored for the original author.
                if (tweet.getTweets().isRetweetd()) {
                    notificationModel.setUserID(tweet.getTweets().getRetweetedUserID());
                } else {
                    notificationModel.setUserID(tweet.getTweets().getTweetOriginal().getUserID());
                }
                notificationModel.setNotificationType(type);
                notificationModel.setSeen(false);
                notificationModel.setTweetID(tweet.getTweets().getTweetOriginal().getTweetsID());
                if (type.equalsIgnoreCase(NotificationType.LIKE.toString())) {
                    notificationModel.setContent(myProfile.getUserName() + " likes your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.COMMENT.toString())) {
                    notificationModel.setContent(myProfile.getUserName() + " commented on  your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.RETWEET.toString())) {
                    notificationModel.setContent(myProfile.getUserName() + " retweeted  your tweet");
                }
                // Tweet ID followed by the type string, so repeated notifications of one type for
                // one tweet share the same notification ID.
                notificationModel.setNotificationID(tweet.getTweets().getTweetOriginal().getTweetsID() + type);
                Injection.provideNotificationRepo().createNewNotification(notificationModel, new DisposableObserver() {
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
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Notifies userID of a mention, like or comment on the tweet by the signed-in user, using the
     * same null-playerID lookup and re-entry as sendTweetNotification.
     */
    public static void sendTweetMentionNotification(final String userID, final String playerID, final TweetsUserModelView tweet, final String type) {
        try {
            if (playerID == null) {
                Injection.provideUserDataRepo().getUserNotificationID(userID, new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        sendTweetMentionNotification(userID, s, tweet, type);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                JSONArray include_player_ids = new JSONArray();
                include_player_ids.put(playerID);

                JSONObject content = new JSONObject();
                if (type.equalsIgnoreCase(NotificationType.LIKE.toString())) {
                    content.put("en", myProfile.getUserName() + " likes your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.COMMENT.toString())) {
                    content.put("en", myProfile.getUserName() + " commented on  your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.MENTION.toString())) {
                    content.put("en", myProfile.getUserName() + " mentioned you.");
                }

                Gson gson = new GsonBuilder().create();
                JSONObject data = new JSONObject();
                data.put("type", type);
                String tweetJson = gson.toJson(tweet.getTweets());
                data.put("tweet", tweetJson);
                // Here profile is the recipient's ID, unlike sendTweetNotification, which sends
                // the sender's.
                data.put("profile", userID);
                JSONObject additionalData = new JSONObject();
                additionalData.put("app_id", APP_ID);
                additionalData.put("include_player_ids", include_player_ids);
                additionalData.put("data", data);
                additionalData.put("contents", content);
                OneSignal.postNotification(additionalData, new OneSignal.PostNotificationResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d("Notifications Success", response.toString());
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        Log.d("Notifications Failure", response.toString());
                    }
                });

                //Also to save to database
                NotificationModel notificationModel = new NotificationModel();
                // Stored for userID directly, with no retweet check.
                notificationModel.setUserID(userID);
                notificationModel.setNotificationType(type);
                notificationModel.setSeen(false);
                notificationModel.setTweetID(tweet.getTweets().getTweetOriginal().getTweetsID());
                // The stored text is always the mention message, whatever type is; only the pushed
                // contents vary with type.
                notificationModel.setContent(myProfile.getUserName() + " mentioned you.");
                // Uses the same tweet-ID-plus-type scheme as sendTweetNotification.
                notificationModel.setNotificationID(tweet.getTweets().getTweetOriginal().getTweetsID() + type);
                Injection.provideNotificationRepo().createNewNotification(notificationModel, new DisposableObserver() {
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

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Notifies userID that the signed-in user followed them; no tweet is involved.
     */
    public static void sendTweetFollowNotification(final String userID, final String playerID, final String type) {
        try {
            if (playerID == null) {
                Injection.provideUserDataRepo().getUserNotificationID(userID, new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // A null ID is dropped here, so the recursive call always gets a non-null
                        // playerID.
                        if (s != null) {
                            sendTweetFollowNotification(userID, s, type);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                JSONArray include_player_ids = new JSONArray();
                include_player_ids.put(playerID);

                JSONObject content = new JSONObject();
                if (type.equalsIgnoreCase(NotificationType.LIKE.toString())) {
                    content.put("en", myProfile.getUserName() + " likes your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.COMMENT.toString())) {
                    content.put("en", myProfile.getUserName() + " commented on  your tweet");
                } else if (type.equalsIgnoreCase(NotificationType.MENTION.toString())) {
                    content.put("en", myProfile.getUserName() + " mentioned you.");
                } else if (type.equalsIgnoreCase(NotificationType.FOLLOW.toString())) {
                    content.put("en", myProfile.getUserName() + " followed you");
                }

                JSONObject data = new JSONObject();
                data.put("type", type);
                // follower is the sender's ID, and profile is the recipient's.
                data.put("follower", myProfile.getUserID());
                data.put("profile", userID);
                JSONObject additionalData = new JSONObject();
                additionalData.put("app_id", APP_ID);
                additionalData.put("include_player_ids", include_player_ids);
                additionalData.put("data", data);
                additionalData.put("contents", content);
                OneSignal.postNotification(additionalData, new OneSignal.PostNotificationResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d("Notifications Success", response.toString());
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        Log.d("Notifications Failure", response.toString());
                    }
                });

                //Also to save to database
                String myUserID = myProfile.getUserID();

                // Stored without a tweet ID, and its content is always the follow message whatever
                // type is.
                NotificationModel notificationModel = new NotificationModel();
                notificationModel.setUserID(userID);
                notificationModel.setNotificationType(type);
                notificationModel.setSeen(false);
                notificationModel.setFollowerID(myUserID);
                notificationModel.setContent(myProfile.getUserName() + " followed you");
                // Sender ID plus type, so all follow notifications from one sender share an ID,
                // whoever the recipient is.
                notificationModel.setNotificationID(myUserID + type);
                Injection.provideNotificationRepo().createNewNotification(notificationModel, new DisposableObserver() {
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

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a timestamp string of epoch milliseconds into a relative label.
     */
    public static String getTweetTime(final String postedDate) {
        try {
            // Parsed as a double so that decimal text works, then truncated to whole milliseconds
            // by longValue.
            Double dateDouble = Double.parseDouble(postedDate);
            Date date = new Date(dateDouble.longValue());
            Date currentDate = new Date();
            long difference = currentDate.getTime() - date.getTime();
            // Counts minutes within the current hour only: 90 minutes gives 30 here, but the hours
            // branch handles that case first.
            final long diffInMinutes = difference / (60 * 1000) % 60;
            final long diffInHours = difference / (60 * 60 * 1000);
            // Whole days, truncated by integer division.
            final int diffInDays = (int) ((currentDate.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
            String string_return = "Just now";
            // Only two or more days give a day label. At 30 hours diffInDays is 1, so the code
            // falls through to "30 hours ago"; at 50 hours it gives "2 days ago".
            if (diffInDays > 1) {
                string_return = diffInDays + " days ago";
            } else if (diffInHours > 0) {
                string_return = diffInHours + " hours ago";
            } else if (diffInMinutes > 0) {
                string_return = diffInMinutes + " minutes ago";
            }
            return string_return;
        } catch (Exception e) {
            // Unparsable or null input is printed and labelled "Just now".
            e.printStackTrace();
            return "Just now";
        }

    }

}
