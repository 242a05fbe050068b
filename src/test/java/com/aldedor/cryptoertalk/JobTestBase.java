package com.aldedor.cryptoertalk;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.aldedor.cryptoertalk.data.add_tweets.models.TweetOriginal;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.user_data.UserDataRepository;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.stubs.ApiAiServer;
import com.aldedor.cryptoertalk.stubs.ExchangeServer;
import com.aldedor.cryptoertalk.stubs.GraphServer;
import com.aldedor.cryptoertalk.utils.Utils;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every job test starts from: the app (BaseApp) with empty Firebase stand-ins, the replacement
 * servers of stubs/ on this machine, the Facebook SDK started as its manifest provider would, its
 * requests run and answered by the Graph API stand-in, and all kept off the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected UserDataSource repo;

    @Before
    public void startHost() throws Exception {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseStorage.reset();
        GraphServer.pointFacebook();
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        try {
            // images at public addresses are not fetched: no test leaves this machine
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .downloader(new Downloader() {
                        @Override
                        public Response load(Uri uri, int networkPolicy) throws IOException {
                            throw new IOException("not fetched: " + uri);
                        }

                        @Override
                        public void shutdown() {
                        }
                    }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this sandbox
        }
        ExchangeServer.pointClouds();
        ApiAiServer.pointBot();
        repo = Injection.provideUserDataRepo();
    }

    /** Runs what is due on the main looper (Firebase and Rx callbacks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs up a user by email and stores the profile and user name as the sign-up screens do. */
    protected UserProfile signUp(String email, String userName, String fullName) {
        Rec<FirebaseUser> user = new Rec<>();
        repo.signUpWithEmailAndPassword(email, "secret1", user);
        idle();
        UserProfile profile = new UserProfile();
        profile.setUserID(user.items.get(0).getUid());
        profile.setUserName(userName);
        profile.setFullName(fullName);
        profile.setLstOfFollowers(new ArrayList<String>());
        profile.setLstOfFollowings(new ArrayList<String>());
        repo.createNewUser(profile, new Rec<>());
        UserNames name = new UserNames();
        name.setUserName(userName);
        name.setUserID(profile.getUserID());
        repo.createNewUserName(name, new Rec<UserNames>());
        idle();
        return profile;
    }

    /** Reads a profile back through the app's own data source. */
    protected UserProfile profileOf(String userID) {
        Rec<UserProfile> rec = new Rec<>();
        repo.checkIsUserHasProfile(userID, rec);
        idle();
        return rec.items.get(0);
    }

    /** Stores a text tweet of the author's as compose stores the tweet record; returns its key. */
    protected static String storeTweet(UserProfile author, String text) {
        TweetOriginal original = new TweetOriginal();
        original.setTweetsContent(text);
        original.setCreationTime(ServerValue.TIMESTAMP);
        original.setUserID(author.getUserID());
        Tweets tweet = new Tweets();
        tweet.setTweetOriginal(original);
        Rec<String> key = new Rec<>();
        Injection.provideAddTweetsRepo().inserNewTweet(tweet, key);
        idle();
        return key.items.get(0);
    }

    /** A stored tweet read back through the app's own data source. */
    protected static Tweets tweetOf(String key) {
        Rec<Tweets> rec = new Rec<>();
        Injection.provideAddTweetsRepo().getTweetsByID(key, rec);
        idle();
        return rec.items.get(0);
    }

    protected static List<NotificationModel> notificationsOf(String userID) {
        Rec<NotificationModel> rec = new Rec<>();
        Injection.provideNotificationRepo().getNotifications(userID, rec);
        idle();
        return rec.items;
    }

    /** MainActivity as the splash and login screens open it. */
    protected MainActivity startMain(UserProfile profile) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("user_profile", profile);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Shows another user's profile in MainActivity's frame as a friends or timeline row does; nothing is run yet. */
    protected static Fragment showOthersProfile(MainActivity main, String otherUserID) {
        Fragment fragment = new OthersProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", MainActivity.myProfile);
        args.putString("other_user_id", otherUserID);
        fragment.setArguments(args);
        Utils.showFragment(fragment, "other_profile", main);
        return fragment;
    }

    /** Taps a drawer item as a user does. */
    protected static void tapDrawerItem(MainActivity activity, int itemId) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps a #hashtag or @mention of a tweet text, as a user taps the link. */
    protected static void clickTag(TextView view, String tag) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(tag)) {
                span.onClick(view);
                idle();
                return;
            }
        }
        throw new AssertionError("no link " + tag + " in " + text);
    }

    /** The screen shown in MainActivity's frame. */
    protected static Fragment shownIn(Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.frame);
    }

    /** Records what a data source calls; one recorder may serve several calls, as the screens do. */
    protected static class Rec<T> extends DisposableObserver<T> {
        public final List<T> items = new ArrayList<>();
        public int completes;
        public Throwable error;

        /** Open to the tests of every package, not only through a subclass. */
        public Rec() {
        }

        @Override
        public void onNext(T value) {
            items.add(value);
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        @Override
        public void onComplete() {
            completes++;
        }
    }

    /** A user store whose lookup number failingLookup (counted from when it is set) or next save fails. */
    protected static class Offline extends UserDataRepository {
        public int failingLookup;
        public boolean failSave;

        public Offline() {
            super(Injection.provideUserDataFirebaseDataSource());
        }

        @Override
        public void checkIsUserHasProfile(String uid, DisposableObserver<UserProfile> observer) {
            if (--failingLookup == 0) {
                observer.onError(new Exception("no " + uid));
            } else {
                super.checkIsUserHasProfile(uid, observer);
            }
        }

        @Override
        public void updateSavePosts(List<String> data, String userID, DisposableObserver observer) {
            if (failSave) {
                failSave = false;
                observer.onError(new Exception("offline"));
            } else {
                super.updateSavePosts(data, userID, observer);
            }
        }
    }
}
