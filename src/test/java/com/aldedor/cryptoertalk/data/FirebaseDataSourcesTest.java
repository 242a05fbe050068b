/*
 * Drives the Firebase data sources and repositories against the local database and checks that
 * each write is read back by the matching read call. The tests cover watch lists, notifications,
 * config values, tweets, hashtag trends, suggested profiles and a user with no watch-list node.
 * Each test queues its calls and then runs idle() once or more before checking the recorders. Each
 * recorder holds the delivered items, any error and how many times the call completed.
 */
package com.aldedor.cryptoertalk.data;

import com.aldedor.cryptoertalk.JobTestBase;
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

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The data sources on the in-memory Firebase stand-in: what each writes is read back by the calls
 * that read it.
 */
public class FirebaseDataSourcesTest extends JobTestBase {

    @Test
    public void watchListRecordsAreReadBackUnderTheirCurrencyIds() {
        // Built with its Firebase source directly rather than through Injection.
        WatchListRepository repo = new WatchListRepository(new WatchListFirebaseDataSource());
        Rec<Object> written = new Rec<>();
        // Written as eth then btc; the read returns btc first because Firebase orders children by
        // key.
        repo.setWatchedListCurrenciedForUser(Arrays.asList(
                currency("eth", "Ethereum", Collections.singletonList("u3")),
                currency("btc", "Bitcoin", Arrays.asList("u1", "u2"))), written);
        Rec<WatchListCurrencies> read = new Rec<>();
        repo.getWatchListCurrencies(read);
        idle();

        assertNull(written.error);
        assertNull(read.error);
        assertEquals(1, written.completes);
        // One completion with two items means the read delivers every record in a single pass.
        assertEquals(1, read.completes);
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
        // The notification id is the tweet id plus the type, the key the seen-status update uses
        // below.
        like.setNotificationID("t1LIKE");
        like.setNotificationType("LIKE");
        like.setTweetID("t1");
        like.setContent("liked your post");
        Rec<Object> created = new Rec<>();
        repo.createNewNotification(like, created);
        idle();
        Rec<Object> seen = new Rec<>();
        // Must run after the create has been idled, because it updates a node the create makes.
        repo.updateNotificationSeenStatus("u1", "t1LIKE", true, seen);
        idle();
        Rec<NotificationModel> mine = new Rec<>();
        repo.getNotifications("u1", mine);
        Rec<NotificationModel> someoneElse = new Rec<>();
        // A user with no notifications must still complete, with an empty item list.
        repo.getNotifications("u2", someoneElse);
        idle();

        assertNull(created.error);
        assertNull(seen.error);
        assertNull(mine.error);
        assertNull(someoneElse.error);
        assertEquals(1, created.completes);
        assertEquals(1, seen.completes);
        assertEquals(1, mine.items.size());
        assertTrue(mine.items.get(0).isSeen());
        assertEquals("t1", mine.items.get(0).getTweetID());
        assertEquals("liked your post", mine.items.get(0).getContent());
        assertTrue(someoneElse.items.isEmpty());
        assertEquals(1, someoneElse.completes);
    }

    /** Issue 21, finds 29, 53, 71: each read gives the value once and completes; a later change reaches the next read. */
    @Test
    public void configReadGivesTheStoredValueOnceAndALaterReadTheChange() {
        DatabaseReference config = FirebaseDatabase.getInstance().getReference("Config");
        List<Rec<String>> reads = new ArrayList<>();
        // Round one writes 5 to all three keys and round two writes 7; each round uses a new
        // repository after the write has settled.
        for (int value : new int[]{5, 7}) {
            config.child("numberOfSpam").setValue(value);
            config.child("numberOfAds").setValue(value);
            config.child("numberOfChatMessages").setValue(value);
            idle();
            Rec<String> spam = new Rec<>();
            Rec<String> ads = new Rec<>();
            Rec<String> chat = new Rec<>();
            ConfigDataRepository repo = new ConfigDataRepository();
            repo.getNumberOfSpams(spam);
            repo.getNumberOfAds(ads);
            repo.getNumberOfChateMessagesBeforeDelete(chat);
            idle();
            // reads ends with the spam, ads and chat recorders of round one at 0 to 2, then those
            // of round two at 3 to 5.
            reads.addAll(Arrays.asList(spam, ads, chat));
        }
        for (int i = 0; i < 6; i++) {
            assertNull(reads.get(i).error);
            // The value arrives as a string; for i = 4, round two's ads read, the expected list is
            // ["7"], one item and one completion.
            assertEquals(Collections.singletonList(i < 3 ? "5" : "7"), reads.get(i).items);
            assertEquals(1, reads.get(i).completes);
        }
    }

    @Test
    public void insertedTweetIsReadBackByItsKeyUntilDeleted() {
        AddTweetsDataRepository repo = new AddTweetsDataRepository(new AddTweetsReomteFirebaseDataSource());
        TweetOriginal original = new TweetOriginal();
        original.setTweetsContent("hello #btc");
        original.setUserID("u1");
        original.setImagesPath(Arrays.asList("a.jpg", "b.jpg"));
        // ServerValue.TIMESTAMP is a placeholder map that the database swaps for a number of
        // milliseconds. That is why the value read back below is a Long.
        original.setCreationTime(ServerValue.TIMESTAMP);
        Tweets tweet = new Tweets();
        tweet.setTweetOriginal(original);
        tweet.setCreationTime(ServerValue.TIMESTAMP);
        Rec<String> key = new Rec<>();
        repo.inserNewTweet(tweet, key);
        idle();
        Rec<Tweets> read = new Rec<>();
        // The key comes back through the recorder of the insert; the tweet's own id must equal it,
        // so the insert stores its key in the original.
        repo.getTweetsByID(key.items.get(0), read);
        idle();
        Tweets back = read.items.get(0);
        // No idle() follows the delete before the next read, so the read queued after it must
        // already find the tweet gone.
        repo.deleteTweet(back);
        Rec<Tweets> afterDelete = new Rec<>();
        repo.getTweetsByID(key.items.get(0), afterDelete);
        idle();

        assertNull(key.error);
        assertNull(read.error);
        assertNull(afterDelete.error);
        assertEquals(key.items.get(0), back.getTweetOriginal().getTweetsID());
        assertEquals("hello #btc", back.getTweetOriginal().getTweetsContent());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), back.getTweetOriginal().getImagesPath());
        assertTrue(back.getCreationTime() instanceof Long);
        assertEquals(1, afterDelete.items.size());
        // A missing tweet is reported as a single null item, not as an empty list or an error.
        assertNull(afterDelete.items.get(0));
    }

    @Test
    public void trendsAreTheThreeHashTagsWithMostTweetsInRisingOrder() {
        AddTweetsDataRepository repo = new AddTweetsDataRepository(new AddTweetsReomteFirebaseDataSource());
        // TAG0 to TAG3 get 5, 1, 9 and 3 tweets. The three largest are 9, 5 and 3, so TAG1 drops
        // out. Rising order then gives TAG3 (3), TAG0 (5), TAG2 (9).
        int[] counts = {5, 1, 9, 3};
        Rec<HashTagTitle> inserted = new Rec<>();
        for (int i = 0; i < counts.length; i++) {
            HashTagTitle title = new HashTagTitle();
            title.setTitle("TAG" + i);
            title.setNumberofTweets(counts[i]);
            repo.insertHashTag(title, inserted);
        }
        Rec<HashTagTitle> trends = new Rec<>();
        repo.getHashTagOrderdByNumber(trends);
        idle();

        assertNull(inserted.error);
        assertNull(trends.error);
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
            // Profiles are written straight to the "profiles" node, skipping the user repository.
            FirebaseDatabase.getInstance().getReference("profiles").child(id).setValue(profile);
        }
        Rec<List<UserProfile>> found = new Rec<>();
        new SuggestFollowingRepository(new SuggestedFollowingFriebaseDataSource())
                .getSuggestFollowingUsersProfiles(Arrays.asList("U3", "u1"), found);
        idle();

        assertNull(found.error);
        // All matching profiles come as one list in a single item.
        List<UserProfile> profiles = found.items.get(0);
        assertEquals(2, profiles.size());
        assertEquals("u1", profiles.get(0).getUserID());
        assertEquals("u3", profiles.get(1).getUserID());
        assertEquals("name-u3", profiles.get(1).getUserName());
        assertEquals(Collections.singletonList("f-u3"), profiles.get(1).getLstOfFollowers());
        assertTrue(profiles.get(1).isProtectedAccount());
    }

    /** Issue 21, finds 34, 60: a user without a watch-list node has an empty watch list and no suggestions. */
    @Test
    public void watchListAndSuggestionsOfAUserWithoutAWatchListNodeAreEmpty() {
        SuggestFollowingRepository repo = new SuggestFollowingRepository(new SuggestedFollowingFriebaseDataSource());
        Rec<List<String>> watchList = new Rec<>();
        repo.getUserWatchListForUser("u1", watchList);
        Rec<List<String>> suggested = new Rec<>();
        repo.getSuggestedFollowingUsers("u1", new ArrayList<String>(), suggested);
        idle();

        // Both calls must deliver exactly one empty list rather than null or nothing.
        assertEquals(Collections.singletonList(Collections.emptyList()), watchList.items);
        assertEquals(Collections.singletonList(Collections.emptyList()), suggested.items);
    }

    private static WatchListCurrencies currency(String id, String title, List<String> userIds) {
        WatchListCurrencies currency = new WatchListCurrencies();
        currency.setCurrencyID(id);
        currency.setCurrencyTitle(title);
        currency.setListofUserIds(userIds);
        return currency;
    }
}
