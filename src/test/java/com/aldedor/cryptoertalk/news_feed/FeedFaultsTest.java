/*
 * Drives feed, profile, report, retweet, save, hashtag and search-trend faults through the running
 * main screen under Robolectric, then checks both the rows shown in RecyclerViews and the stored
 * profiles and tweets. Every test first calls config (5 and 3, or 5 and 1 in the spam test), then
 * creates users and posts, starts MainActivity with a profile, and taps, scrolls or opens menus.
 * It calls idle() wherever asynchronous writes must finish before the next step or assertion. Some
 * tests build presenters by hand around the shown fragment, so they can swap in a failing store or
 * a counting repository.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.WatchListRepository;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsPresenter;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 8, "Feeds, paging and tweet actions": each fault driven through the screen that meets it. */
public class FeedFaultsTest extends TweetJobsBase {

    /**
     * Drops every "AD" entry, not just the first, because removeAll with a one-element list
     * removes all matches. Assertions then compare only tweet texts, so [t4, AD, t3] becomes [t4,
     * t3].
     */
    private static List<String> tweetRows(RecyclerView list) {
        List<String> rows = new ArrayList<>(rows(list));
        rows.removeAll(Collections.singletonList("AD"));
        return rows;
    }

    /**
     * Counts down from `from` to `to`, both inclusive, giving newest-first order. For example,
     * texts(10, 0) yields t10 through t0, eleven entries. If from is less than to, the list is
     * empty.
     */
    private static List<String> texts(int from, int to) {
        List<String> texts = new ArrayList<>();
        for (int i = from; i >= to; i--) {
            texts.add("t" + i);
        }
        return texts;
    }

    @Test
    public void feedPagesAdvanceByFiveWithoutRepeatsUpToTheLastTweet() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        // Eleven posts, t0 to t10, all by and to Ann.
        for (int i = 0; i < 11; i++) {
            post(me, "t" + i, me);
        }
        RecyclerView list = feedList(startMain(profileOf(me.getUserID())));
        // Three scrolls to the end must load every later page. All eleven rows must then show
        // exactly once and newest first; a repeated or skipped page would break the equality.
        scrollToEnd(list);
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(texts(10, 0), tweetRows(list));
    }

    /** The stored records of t3 and t0 have no original. */
    @Test
    public void tweetsWithoutAnOriginalAreLeftOutOfTheFeed() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        for (int i = 0; i < 5; i++) {
            String id = post(me, "t" + i, me);
            if (i == 0 || i == 3) {
                // Overwrites the stored record with an empty Tweets, so t0 and t3 keep their ids
                // but lose their content.
                FirebaseDatabase.getInstance().getReference().child("tweets").child(id).setValue(new Tweets());
            }
        }
        // Lets the overwrites reach the store before the feed first loads.
        idle();
        assertEquals(Arrays.asList("t4", "t2", "t1"), tweetRows(feedList(startMain(profileOf(me.getUserID())))));
    }

    @Test
    public void profilesPageByTheUsersOwnTweetsNotTheTimeline() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        // Bob and Ann each post their own t0 to t6, so both profiles hold seven tweets with the
        // same texts.
        for (int i = 0; i < 7; i++) {
            post(bob, "t" + i);
            post(me, "t" + i);
        }
        // Bob's extra post goes to Ann's feed and is his newest tweet. It is therefore the feed's
        // only row and the first row of his profile.
        post(bob, "in my feed", me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        // Tapping the author image of that row opens Bob's profile.
        tap(row(feedList(main), 0), R.id.adapter_img_profile);
        RecyclerView others = (RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
        scrollToEnd(others);
        scrollToEnd(others);
        List<String> expected = new ArrayList<>(Collections.singletonList("in my feed"));
        expected.addAll(texts(6, 0));
        assertEquals(expected, tweetRows(others));

        // Ann's profile must show only her seven tweets, not the post by Bob that sits in her
        // timeline.
        tapDrawerItem(main, R.id.nav_profile);
        RecyclerView mine = (RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
        scrollToEnd(mine);
        scrollToEnd(mine);
        assertEquals(texts(6, 0), tweetRows(mine));
    }

    @Test
    public void reportAtTheSpamThresholdRemovesTheAuthorsNewestTweetFromEveryTimeline() {
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        follow(me, bob);
        follow(cy, bob);
        String old = post(bob, "old", bob, me, cy);
        String newest = post(bob, "newest", bob, me, cy);
        MainActivity main = startMain(profileOf(me.getUserID()));

        // Reports row 0, Bob's newest tweet. The assertions require it to be deleted, cut from
        // Bob's own list and from all three timelines, and gone from the shown feed, leaving only
        // "old".
        menu(row(feedList(main), 0), R.id.time_line_tweet_action_spam);
        assertEquals("Tweet reported", ShadowToast.getTextOfLatestToast());
        assertNull(tweetOf(newest));
        assertEquals(Collections.singletonList(old), profileOf(bob.getUserID()).getLstOfUserTweets());
        assertEquals(Collections.singletonList(old), profileOf(bob.getUserID()).getTweetsTimeLine());
        assertEquals(Collections.singletonList(old), profileOf(cy.getUserID()).getTweetsTimeLine());
        assertEquals(Collections.singletonList(old), profileOf(me.getUserID()).getTweetsTimeLine());
        assertEquals(Collections.singletonList("old"), tweetRows(feedList(main)));
    }

    @Test
    public void aSecondRetweetHidesTheSpinnerAgain() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        follow(cy, me);
        post(bob, "first", me);
        post(bob, "second", me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView list = feedList(main);

        // The second retweet taps row 2, not row 1.
        tap(row(list, 0), R.id.adapter_tweets_ib_share);
        tap(row(list, 2), R.id.adapter_tweets_ib_share);
        // Both retweets must be stored and both toasts shown, and the spinner must be hidden again
        // after the second one, not only after the first.
        assertEquals(2, profileOf(me.getUserID()).getLstOfUserTweets().size());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.GONE, main.findViewById(R.id.newFeed_progressbar).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Bob and Cy follow me; Bob cannot be read while my first post is written, then as my feed loads; then a save fails. */
    @Test
    public void failedLookupsAndSavesShowTheirErrorAndLetMeRetry() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        follow(bob, me);
        follow(user("cy", "Cy Ode"), me);
        String id = post(bob, "hi", me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        Offline store = new Offline();
        // Built by hand on the shown fragment so its user lookups and saves go through the Offline
        // store, whose fields make chosen calls fail.
        NewsfeedPresenter presenter = new NewsfeedPresenter((NewsFeedFragment) shownIn(main), Injection.provideAddTweetsRepo(), store);

        presenter.setUserProfile(profileOf(me.getUserID()));
        idle();
        // With this setting, inserting Bob's tweet must fail with "no" plus his id and hide the
        // spinner. The same insert, tried again, must then succeed.
        store.failingLookup = 1;
        presenter.insertNewTweet(tweetOf(id));
        idle();
        assertEquals("no " + bob.getUserID(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.newFeed_progressbar).getVisibility());
        presenter.insertNewTweet(tweetOf(id));
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        // me, then the first author, as the feed reloads from its first page
        store.failingLookup = 2;
        // Resets the shared static index so setUserProfile loads the timeline from the start
        // again.
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        presenter.setUserProfile(profileOf(me.getUserID()));
        idle();
        assertEquals("no " + bob.getUserID(), ShadowToast.getTextOfLatestToast());

        // The first save must fail with the "offline" toast. The retry must store the id exactly
        // once, not twice.
        store.failSave = true;
        presenter.saveTweet(tweetOf(id));
        idle();
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
        presenter.saveTweet(tweetOf(id));
        idle();
        assertEquals(Collections.singletonList(id), profileOf(me.getUserID()).getSavedPosts());
    }

    @Test
    public void anUnknownHashtagHidesTheSpinnerAndKeepsTheFeed() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        post(me, "about #nothing", me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView list = feedList(main);

        // No trend exists for "#nothing", so the tap must leave the feed in place with its spinner
        // hidden and its list visible.
        clickTag((TextView) row(list, 0).itemView.findViewById(R.id.adapter_my_tweets_content), "#nothing");
        assertTrue(shownIn(main) instanceof NewsFeedFragment);
        assertEquals(View.GONE, main.findViewById(R.id.newFeed_progressbar).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void retweetsFromMyProfileAndSavedPostsNameTheRetweeter() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String mine = post(me, "mine");
        // Puts a retweet of Bob's post into Ann's saved posts before the app starts. That saved
        // row must later name Ann as the retweeter.
        repo.updateSavePosts(list(retweet(post(bob, "bob's"), me)), me.getUserID(), new Rec<>());
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));

        tapDrawerItem(main, R.id.nav_profile);
        RecyclerView profileList = (RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
        // Retweets Ann's own post from her profile. The stored copy must point back to that post
        // and name Ann as the retweeter.
        tap(row(profileList, 0), R.id.adapter_tweets_ib_share);
        Tweets retweet = tweetOf(profileOf(me.getUserID()).getLstOfUserTweets().get(0));
        assertTrue(retweet.isRetweetd());
        assertEquals(mine, retweet.getTweetOriginalID());
        assertEquals(me.getUserID(), retweet.getRetweetedUserID());

        tapDrawerItem(main, R.id.nav_saved_posts);
        RecyclerView saved = (RecyclerView) shownIn(main).getView().findViewById(R.id.saved_posts_recycler);
        assertEquals("Retweeted by Ann Lee", text(row(saved, 0), R.id.adapter_my_tweets_txt_retweeted));
    }

    @Test
    public void aSearchTrendOpensByTitleAndIdWithNoRowForADeletedTweet() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        String gone = post(me, "gone #btc");
        String kept = post(me, "kept #btc");
        // Creates a BTC trend that lists both tweets and returns its id. One of those tweets is
        // then deleted while the trend still refers to it.
        String trendID = hashTag("BTC", gone, kept);
        Injection.provideAddTweetsRepo().deleteTweet(tweetOf(gone));
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));
        // Opening search lists trends; the title shown must carry a leading '#'.
        main.findViewById(R.id.news_feed_edit_search).performClick();
        idle();
        RecyclerView trends = (RecyclerView) shownIn(main).getView().findViewById(R.id.search_recycler_tweets);
        RecyclerView.ViewHolder trend = row(trends, 0);
        assertEquals("#BTC", text(trend, R.id.adapter_trends_title));

        trend.itemView.performClick();
        idle();
        TrendsTweetsFragment screen = (TrendsTweetsFragment) shownIn(main);
        // The opened screen must receive the bare title and the trend id in its arguments.
        assertEquals("BTC", screen.getArguments().getString("hashTag_title"));
        assertEquals(trendID, screen.getArguments().getString("hashTag_ID"));
        // Only "kept #btc" may show; the deleted tweet must leave no row at all.
        assertEquals(Collections.singletonList("kept #btc"), tweetRows((RecyclerView) screen.getView().findViewById(R.id.timeline_recycler_tweets)));
    }

    @Test
    public void aCurrencyTagWithoutATrendReadsTheCurrenciesOnce() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        WatchListCurrencies btc = new WatchListCurrencies();
        btc.setCurrencyID("btc");
        btc.setCode("BTC");
        // Stores a single watched currency with code BTC.
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Collections.singletonList(btc), new Rec<>());
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));
        // Shows the trends screen with the title "BTCUSD" and no hashTag_ID argument.
        TrendsTweetsFragment screen = new TrendsTweetsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", profileOf(me.getUserID()));
        args.putString("hashTag_title", "BTCUSD");
        screen.setArguments(args);
        Utils.showFragment(screen, "search", main);
        idle();
        final int[] reads = {0};
        // Counts each getWatchListCurrencies call before passing it to the real repository.
        WatchListRepository counting = new WatchListRepository(Injection.provideWatchListFirebaseDataSource()) {
            @Override
            public void getWatchListCurrencies(DisposableObserver<WatchListCurrencies> observer) {
                reads[0]++;
                super.getWatchListCurrencies(observer);
            }
        };
        // Starts with a null trend id, so no trend is known; currencies must be read once only.
        new TrendsTweetsPresenter(screen, Injection.provideUserDataRepo(), Injection.provideAddTweetsRepo(),
                counting, Injection.provideCurrenctApi()).start(profileOf(me.getUserID()), null, "BTCUSD");
        idle();
        assertEquals(1, reads[0]);
    }
}
