/*
 * Covers push notifications for follows, likes and mentions from the moment they are sent, through
 * how they are stored, to the screen a tapped push opens, plus the in-app notifications list. Each
 * test builds its accounts with signUp, starts MainActivity for one user through mainOf, acts
 * through real views, then checks the stored NotificationModel records and the status-bar entries.
 * Pushes are replayed by firing their content intent and giving the resulting Intent either to a
 * running MainActivity or to a newly built one. Database reads use valueAt, and every write or
 * click is followed by idle so callbacks finish before anything is asserted.
 */
package com.aldedor.cryptoertalk.notifications;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.push_notifications.MyFirebaseInstanceIDService;
import com.aldedor.cryptoertalk.push_notifications.MyFirebaseMessagingService;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 push (sent, stored, opened) and J25 the notifications list. */
public class NotificationJobsTest extends JobTestBase {

    @After
    public void restoreStatics() {
        // The field is static, so a value left by one test would carry into the next test's feed;
        // resetting it to 0 gives each test the value a fresh process starts with.
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
    }

    private ActivityController<MainActivity> mainOf(UserProfile profile) {
        // MainActivity reads the signed-in user's profile from the "user_profile" extra, so the
        // caller chooses whose screens are built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("user_profile", profile);
        // setup() runs create, start and resume, and the idle after it lets the database callbacks
        // started during startup finish.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return main;
    }

    private void signIn(String email) {
        // Switches the signed-in account before building the next user's MainActivity, so that
        // screen and any push handling act for that user; the sign-in result itself is ignored.
        repo.signInWithEmailAndPassword(email, "secret1", new Rec<FirebaseUser>());
        idle();
    }

    /** A tweet of the author stored as compose stores it, on the author's and the followers' timelines. */
    private String postTweet(UserProfile author, String text, UserProfile... followers) {
        String id = storeTweet(author, text);
        // Replaces the author's tweet and timeline lists with just this id instead of adding to
        // them; for example, postTweet(al, "first") followed by postTweet(al, "second") leaves
        // only the second id in al's lists, while both tweet records stay readable through
        // tweetOf.
        repo.updateUserTweetsAndTimeLineTweets(Arrays.asList(id), Arrays.asList(id), author.getUserID());
        for (UserProfile follower : followers) {
            repo.UpdateTimeLineTweets(Arrays.asList(id), follower.getUserID(), new Rec<Object>());
        }
        // One idle flushes every write above together.
        idle();
        return id;
    }

    private static Object valueAt(String... path) {
        // A one-slot array holds the result because the anonymous listener can only capture
        // effectively final locals.
        final Object[] value = new Object[1];
        com.google.firebase.database.DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String child : path) {
            ref = ref.child(child);
        }
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Without this idle the listener would not have fired yet and the method would return
        // null; it still returns null when nothing is stored at the path, which the mention test
        // relies on.
        idle();
        return value[0];
    }

    /** The latest push in the status bar. */
    private static Notification latestPush() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Takes the last entry as the newest and returns null when the status bar is empty.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Taps the push in the status bar and returns the screen request it leads to. */
    private static Intent tap(Notification push) throws PendingIntent.CanceledException {
        // Firing the PendingIntent stands in for the user tapping the push, and the two idles let
        // work queued by the first round also run before the started activity is read.
        push.contentIntent.send();
        idle();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no holders; with a fixed 1080
        // by 1920 screen, findViewHolderForAdapterPosition finds only rows that fit on screen and
        // returns null for the rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.notification_txt_content)).getText().toString();
    }

    @Test
    public void followPushIsStoredAndItsTapOpensTheFollowersProfile() throws Exception {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        // Starting bo's MainActivity stores bo's push id and firebase token, which the asserts
        // below check and the later push to bo depends on.
        mainOf(bo);
        assertNotNull(profileOf(bo.getUserID()).getNotificationsID());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), valueAt("profiles", bo.getUserID(), "firebaseToken"));

        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        MainActivity alMain = mainOf(al).get();
        Fragment other = new OthersProfileFragment();
        android.os.Bundle args = new android.os.Bundle();
        // MainActivity.myProfile holds the profile of the last MainActivity started, here al's, so
        // the profile screen opens with al as viewer and bo as the other user.
        args.putParcelable("user_profile", MainActivity.myProfile);
        args.putString("other_user_id", bo.getUserID());
        other.setArguments(args);
        Utils.showFragment(other, MainActivity.TAG_OTHER_PROFILE, alMain);
        idle();
        ((Button) alMain.findViewById(R.id.profile_btn_follow)).performClick();
        idle();

        NotificationModel stored = notificationsOf(bo.getUserID()).get(0);
        // Follow notification ids are the follower's id followed by "FOLLOW", so a repeated follow
        // by the same user lands on the same record.
        assertEquals(al.getUserID() + "FOLLOW", stored.getNotificationID());
        assertEquals("al followed you", stored.getContent());
        assertFalse(stored.isSeen());
        Notification push = latestPush();
        assertEquals("al followed you", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        signIn("bo@example.com");
        ActivityController<MainActivity> boMain = mainOf(profileOf(bo.getUserID()));
        // newIntent delivers the tap to an already running MainActivity; the cold-start case is
        // covered by the test that builds the activity from the intent.
        boMain.newIntent(tap(push));
        idle();
        Fragment shown = shownIn(boMain.get());
        assertTrue(shown instanceof OthersProfileFragment);
        assertEquals(al.getUserID(), shown.getArguments().getString("other_user_id"));
        assertTrue(notificationsOf(bo.getUserID()).get(0).isSeen());
    }

    @Test
    public void likeInTheFeedPushesToTheAuthorAndItsTapOpensTheTweetsComments() throws Exception {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        mainOf(bo);
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        // Putting the tweet on al's timeline makes it row 0 of al's feed, which is the row liked
        // below.
        String tweetID = postTweet(bo, "to the moon", al);
        MainActivity alMain = mainOf(profileOf(al.getUserID())).get();
        RecyclerView feed = (RecyclerView) alMain.findViewById(R.id.timeline_recycler_tweets);
        row(feed, 0).findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();

        NotificationModel stored = notificationsOf(bo.getUserID()).get(0);
        // Like notification ids are the tweet id followed by "LIKE", so they are keyed by tweet
        // and type rather than by who liked.
        assertEquals(tweetID + "LIKE", stored.getNotificationID());
        assertEquals("al likes your tweet", stored.getContent());
        Notification push = latestPush();
        assertEquals("al likes your tweet", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        signIn("bo@example.com");
        ActivityController<MainActivity> boMain = mainOf(profileOf(bo.getUserID()));
        boMain.newIntent(tap(push));
        idle();
        Fragment shown = shownIn(boMain.get());
        assertTrue(shown instanceof CommentsFragment);
        TweetsUserModelView tweet = shown.getArguments().getParcelable("tweet_data");
        assertEquals(tweetID, tweet.getTweets().getTweetOriginal().getTweetsID());
        assertTrue(notificationsOf(bo.getUserID()).get(0).isSeen());
    }

    @Test
    public void mentionPushIsMarkedSeenUnderTheMentionedUser() throws Exception {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        mainOf(bo);
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        MainActivity alMain = mainOf(profileOf(al.getUserID())).get();
        alMain.findViewById(R.id.timeline_add_btn_tweets).performClick();
        idle();
        // The compose dialog is found by its fragment tag, and the "@bo" in its text is what makes
        // the post a mention of bo.
        android.app.DialogFragment compose = (android.app.DialogFragment) alMain.getFragmentManager().findFragmentByTag("AddTweets");
        ((TextView) compose.getDialog().findViewById(R.id.add_tweets_edit_content)).setText("hello @bo");
        compose.getDialog().findViewById(R.id.add_tweets_btn).performClick();
        idle();

        NotificationModel stored = notificationsOf(bo.getUserID()).get(0);
        assertEquals("MENTION", stored.getNotificationType());
        assertEquals("al mentioned you.", stored.getContent());

        signIn("bo@example.com");
        ActivityController<MainActivity> boMain = mainOf(profileOf(bo.getUserID()));
        boMain.newIntent(tap(latestPush()));
        idle();
        assertTrue(shownIn(boMain.get()) instanceof CommentsFragment);
        assertTrue(notificationsOf(bo.getUserID()).get(0).isSeen());
        // Marking the mention as seen must touch only the mentioned user's notifications; the
        // sender's notifications node stays empty.
        assertNull(valueAt("notifications", al.getUserID()));
    }

    @Test
    public void pushesOpenedWhileTheAppIsNotRunningShowMyHeaderAndFeedUnderTheirScreens() throws Exception {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        mainOf(bo);
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        postTweet(bo, "to the moon", al);
        MainActivity alMain = mainOf(profileOf(al.getUserID())).get();
        RecyclerView alFeed = (RecyclerView) alMain.findViewById(R.id.timeline_recycler_tweets);
        row(alFeed, 0).findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        Notification like = latestPush();
        // cleared, so that the follow push is the only one: the status bar does not keep their order
        ((NotificationManager) alMain.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The profile image on bo's tweet row opens bo's profile, so the follow button clicked
        // next follows bo and sends bo a follow push.
        row(alFeed, 0).findViewById(R.id.adapter_img_profile).performClick();
        idle();
        alMain.findViewById(R.id.profile_btn_follow).performClick();
        idle();

        signIn("bo@example.com");
        // The like push was kept from before cancelAll, and after the cancel the follow push is
        // the only entry in the status bar.
        Notification[] pushes = {like, latestPush()};
        Class<?>[] screens = {CommentsFragment.class, OthersProfileFragment.class};
        for (int i = 0; i < 2; i++) {
            // Building a new activity from the tapped intent models a push opened while the app is
            // not running; each pass checks bo's header, the target screen, and, after back, bo's
            // feed underneath.
            MainActivity boMain = Robolectric.buildActivity(MainActivity.class, tap(pushes[i])).setup().get();
            idle();
            assertEquals("Bo Ode", ((TextView) boMain.findViewById(R.id.nav_header_full_name)).getText().toString());
            assertTrue(screens[i].isInstance(shownIn(boMain)));
            boMain.onBackPressed();
            idle();
            RecyclerView feed = (RecyclerView) boMain.findViewById(R.id.timeline_recycler_tweets);
            assertEquals("to the moon", ((TextView) row(feed, 0).findViewById(R.id.adapter_my_tweets_content)).getText().toString());
        }
    }

    private void store(UserProfile to, String type, String tweetID, String followerID, String content, boolean seen) {
        NotificationModel model = new NotificationModel();
        model.setUserID(to.getUserID());
        model.setNotificationType(type);
        model.setTweetID(tweetID);
        model.setFollowerID(followerID);
        model.setContent(content);
        model.setSeen(seen);
        // Builds the id the same way the app does, from the tweet id or, for follows, the follower
        // id, followed by the type; for example, store(al, "FOLLOW", null, boID, ...) gives boID +
        // "FOLLOW".
        model.setNotificationID((tweetID != null ? tweetID : followerID) + type);
        // Writing through the repository skips any push, so the list tests control content and
        // seen flags directly.
        Injection.provideNotificationRepo().createNewNotification(model, new Rec<Object>());
        idle();
    }

    @Test
    public void notificationListShowsNewestFirstMarksSeenAndATapOpensAndMarksIt() {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        String older = postTweet(al, "first");
        String newer = postTweet(al, "second");
        store(al, "LIKE", older, null, "bo likes your tweet", true);
        // Stored after the like, so the list's newest-first order puts this row at position 0 even
        // though it refers to the newer tweet.
        store(al, "COMMENT", newer, null, "bo commented on  your tweet", false);
        MainActivity main = mainOf(profileOf(al.getUserID())).get();
        tapDrawerItem(main, R.id.nav_notification);
        idle();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.notifications_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("bo commented on  your tweet", rowText(list, 0));
        assertEquals("bo likes your tweet", rowText(list, 1));
        // Row 0 was stored unseen and row 1 seen, so the two colours tell unseen from seen rows.
        assertEquals(0xFFE3F2FD, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(list, 1).getBackground()).getColor());
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding the seen row and then the unseen row into one holder checks that a recycled
        // holder does not keep the seen row's white background.
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals(0xFFE3F2FD, ((ColorDrawable) holder.itemView.getBackground()).getColor());

        row(list, 0).performClick();
        idle();
        Fragment shown = shownIn(main);
        assertTrue(shown instanceof CommentsFragment);
        TweetsUserModelView tweet = shown.getArguments().getParcelable("tweet_data");
        assertEquals(newer, tweet.getTweets().getTweetOriginal().getTweetsID());
        // Opening the row writes true to the seen flag at notifications/<user>/<notification
        // id>/seen.
        assertEquals(Boolean.TRUE, valueAt("notifications", al.getUserID(), newer + "COMMENT", "seen"));
    }

    @Test
    public void eachNotificationOfOneTweetOpensThatTweet() {
        signUp("bo@example.com", "bo", "Bo Ode");
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        String tweetID = postTweet(al, "first");
        store(al, "LIKE", tweetID, null, "bo likes your tweet", false);
        store(al, "COMMENT", tweetID, null, "bo commented on  your tweet", false);
        MainActivity main = mainOf(profileOf(al.getUserID())).get();
        // The list is reopened on each pass because a row click replaces it with the comments
        // screen.
        for (int i = 0; i < 2; i++) {
            tapDrawerItem(main, R.id.nav_notification);
            idle();
            row((RecyclerView) shownIn(main).getView().findViewById(R.id.notifications_recycler), i).performClick();
            idle();
            TweetsUserModelView tweet = shownIn(main).getArguments().getParcelable("tweet_data");
            assertEquals(tweetID, tweet.getTweets().getTweetOriginal().getTweetsID());
        }
    }

    @Test
    public void followRowOpensTheFollowerAndSeveralFollowsWithADeletedTweetKeepTheOrder() {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Ode");
        UserProfile dy = signUp("dy@example.com", "dy", "Dy Ode");
        UserProfile al = signUp("al@example.com", "al", "Al Ode");
        String kept = postTweet(al, "kept");
        String gone = postTweet(al, "gone");
        for (UserProfile follower : Arrays.asList(bo, cy, dy)) {
            store(al, "FOLLOW", null, follower.getUserID(), follower.getUserName() + " followed you", false);
        }
        store(al, "LIKE", kept, null, "bo likes your tweet", false);
        store(al, "LIKE", gone, null, "cy likes your tweet", false);
        // Deleting the second tweet should leave its like notification out of the list.
        Injection.provideAddTweetsRepo().deleteTweet(tweetOf(gone));
        idle();

        MainActivity main = mainOf(profileOf(al.getUserID())).get();
        tapDrawerItem(main, R.id.nav_notification);
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notifications_recycler);
        List<String> follows = new ArrayList<>();
        for (NotificationModel model : notificationsOf(al.getUserID())) {
            if ("FOLLOW".equals(model.getNotificationType())) {
                // Adding at index 0 reverses the order notificationsOf returns, which is the order
                // the list is expected to show the follows.
                follows.add(0, model.getContent());
            }
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(rowText(list, i));
        }
        // Expected rows are the like of the kept tweet, then the three follows; cy's like of the
        // deleted tweet is absent, so the list has four rows, not five.
        List<String> expected = new ArrayList<>(Arrays.asList("bo likes your tweet"));
        expected.addAll(follows);
        assertEquals(expected, rows);

        row(list, 1).performClick();
        idle();
        Fragment shown = shownIn(main);
        assertTrue(shown instanceof OthersProfileFragment);
        // All user names here are two letters, so the first two characters of a content such as
        // "cy followed you" give the follower's name, "cy".
        assertEquals(follows.get(0).substring(0, 2),
                profileOf(shown.getArguments().getString("other_user_id")).getUserName());
    }

    @Test
    public void bothFirebaseServicesAreRegisteredForTheirEvents() {
        String[][] services = {
                {"com.google.firebase.INSTANCE_ID_EVENT", MyFirebaseInstanceIDService.class.getName()},
                {"com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class.getName()}};
        for (String[] service : services) {
            // Each Firebase event action, limited to the app's package, must resolve to the app's
            // own service declared for it; only the first match is checked.
            Intent event = new Intent(service[0]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
            assertEquals(service[1], found.get(0).serviceInfo.name);
        }
    }
}
