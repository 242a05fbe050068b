package com.aldedor.cryptoertalk.data;

import android.app.Application;
import android.os.Looper;

import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataRepository;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetOriginal;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.remote_firebase.AddTweetsReomteFirebaseDataSource;
import com.aldedor.cryptoertalk.data.config.ConfigDataRepository;
import com.aldedor.cryptoertalk.data.notification_data.NotificationDataRepository;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.suggested_following.SuggestFollowingRepository;
import com.aldedor.cryptoertalk.data.suggested_following.remote_firebase.SuggestedFollowingFriebaseDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListRepository;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.data.watch_list_data.remote_firebase.WatchListFirebaseDataSource;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data sources on the in-memory Firebase stand-in: what each writes is read back by the calls
 * that read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseDataSourcesTest {

    @Before
    public void emptyDatabase() {
        FirebaseDatabase.reset();
    }

    @Test
    public void watchListRecordsAreReadBackUnderTheirCurrencyIds() {
        WatchListRepository repo = new WatchListRepository(new WatchListFirebaseDataSource());
        Recorder<Object> written = new Recorder<>();
        repo.setWatchedListCurrenciedForUser(Arrays.asList(
                currency("eth", "Ethereum", Collections.singletonList("u3")),
                currency("btc", "Bitcoin", Arrays.asList("u1", "u2"))), written);
        Recorder<WatchListCurrencies> read = new Recorder<>();
        repo.getWatchListCurrencies(read);
        idle();

        assertEquals(1, written.completions);
        assertEquals(1, read.completions);
        assertEquals(2, read.items.size());
        assertEquals("btc", read.items.get(0).getCurrencyID());
        assertEquals("Bitcoin", read.items.get(0).getCurrencyTitle());
        assertEquals(Arrays.asList("u1", "u2"), read.items.get(0).getListofUserIds());
        assertEquals("eth", read.items.get(1).getCurrencyID());
    }

    @Test
    public void notificationIsListedForItsUserWithTheSeenFlagUpdated() {
        NotificationDataRepository repo = new NotificationDataRepository();
        NotificationModel like = new NotificationModel();
        like.setUserID("u1");
        like.setNotificationID("t1LIKE");
        like.setNotificationType("LIKE");
        like.setTweetID("t1");
        like.setContent("liked your post");
        Recorder<Object> created = new Recorder<>();
        repo.createNewNotification(like, created);
        idle();
        Recorder<Object> seen = new Recorder<>();
        repo.updateNotificationSeenStatus("u1", "t1LIKE", true, seen);
        idle();
        Recorder<NotificationModel> mine = new Recorder<>();
        repo.getNotifications("u1", mine);
        Recorder<NotificationModel> someoneElse = new Recorder<>();
        repo.getNotifications("u2", someoneElse);
        idle();

        assertEquals(1, created.completions);
        assertEquals(1, seen.completions);
        assertEquals(1, mine.items.size());
        assertTrue(mine.items.get(0).isSeen());
        assertEquals("t1", mine.items.get(0).getTweetID());
        assertEquals("liked your post", mine.items.get(0).getContent());
        assertTrue(someoneElse.items.isEmpty());
        assertEquals(1, someoneElse.completions);
    }

    @Test
    public void configListenerSeesEachLaterChangeOfItsValue() {
        Recorder<String> spam = new Recorder<>();
        new ConfigDataRepository().getNumberOfSpams(spam);
        idle();
        DatabaseReference config = FirebaseDatabase.getInstance().getReference("Config");
        config.child("numberOfSpam").setValue(5);
        idle();
        config.child("numberOfAds").setValue(3);
        idle();
        config.child("numberOfSpam").setValue(7);
        idle();

        assertEquals(Arrays.asList("5", "7"), spam.items);
    }

    @Test
    public void insertedTweetIsReadBackByItsKeyUntilDeleted() {
        AddTweetsDataRepository repo = new AddTweetsDataRepository(new AddTweetsReomteFirebaseDataSource());
        TweetOriginal original = new TweetOriginal();
        original.setTweetsContent("hello #btc");
        original.setUserID("u1");
        original.setImagesPath(Arrays.asList("a.jpg", "b.jpg"));
        original.setCreationTime(ServerValue.TIMESTAMP);
        Tweets tweet = new Tweets();
        tweet.setTweetOriginal(original);
        tweet.setCreationTime(ServerValue.TIMESTAMP);
        Recorder<String> key = new Recorder<>();
        repo.inserNewTweet(tweet, key);
        idle();
        Recorder<Tweets> read = new Recorder<>();
        repo.getTweetsByID(key.items.get(0), read);
        idle();
        Tweets back = read.items.get(0);
        repo.deleteTweet(back);
        Recorder<Tweets> afterDelete = new Recorder<>();
        repo.getTweetsByID(key.items.get(0), afterDelete);
        idle();

        assertEquals(key.items.get(0), back.getTweetOriginal().getTweetsID());
        assertEquals("hello #btc", back.getTweetOriginal().getTweetsContent());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), back.getTweetOriginal().getImagesPath());
        assertTrue(back.getCreationTime() instanceof Long);
        assertEquals(1, afterDelete.items.size());
        assertNull(afterDelete.items.get(0));
    }

    @Test
    public void trendsAreTheThreeHashTagsWithMostTweetsInRisingOrder() {
        AddTweetsDataRepository repo = new AddTweetsDataRepository(new AddTweetsReomteFirebaseDataSource());
        int[] counts = {5, 1, 9, 3};
        for (int i = 0; i < counts.length; i++) {
            HashTagTitle title = new HashTagTitle();
            title.setTitle("TAG" + i);
            title.setNumberofTweets(counts[i]);
            repo.insertHashTag(title, new Recorder<HashTagTitle>());
        }
        Recorder<HashTagTitle> trends = new Recorder<>();
        repo.getHashTagOrderdByNumber(trends);
        idle();

        List<String> titles = new ArrayList<>();
        for (HashTagTitle t : trends.items) {
            titles.add(t.getTitle());
        }
        assertEquals(Arrays.asList("TAG3", "TAG0", "TAG2"), titles);
    }

    @Test
    public void suggestedProfilesAreTheStoredProfilesOfTheGivenIds() {
        for (String id : Arrays.asList("u1", "u2", "u3")) {
            UserProfile profile = new UserProfile();
            profile.setUserID(id);
            profile.setUserName("name-" + id);
            profile.setLstOfFollowers(Collections.singletonList("f-" + id));
            profile.setProtectedAccount(true);
            FirebaseDatabase.getInstance().getReference("profiles").child(id).setValue(profile);
        }
        Recorder<List<UserProfile>> found = new Recorder<>();
        new SuggestFollowingRepository(new SuggestedFollowingFriebaseDataSource())
                .getSuggestFollowingUsersProfiles(Arrays.asList("U3", "u1"), found);
        idle();

        List<UserProfile> profiles = found.items.get(0);
        assertEquals(2, profiles.size());
        assertEquals("u1", profiles.get(0).getUserID());
        assertEquals("u3", profiles.get(1).getUserID());
        assertEquals("name-u3", profiles.get(1).getUserName());
        assertEquals(Collections.singletonList("f-u3"), profiles.get(1).getLstOfFollowers());
        assertTrue(profiles.get(1).isProtectedAccount());
    }

    private static WatchListCurrencies currency(String id, String title, List<String> userIds) {
        WatchListCurrencies currency = new WatchListCurrencies();
        currency.setCurrencyID(id);
        currency.setCurrencyTitle(title);
        currency.setListofUserIds(userIds);
        return currency;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder<T> extends DisposableObserver<T> {
        final List<T> items = new ArrayList<>();
        int completions;

        @Override
        public void onNext(T t) {
            items.add(t);
        }

        @Override
        public void onError(Throwable e) {
            throw new AssertionError(e);
        }

        @Override
        public void onComplete() {
            completions++;
        }
    }
}
