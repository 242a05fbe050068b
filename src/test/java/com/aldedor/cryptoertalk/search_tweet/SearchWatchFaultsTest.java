package com.aldedor.cryptoertalk.search_tweet;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.news_feed.TweetJobsBase;
import com.aldedor.cryptoertalk.utils.Utils;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 22, search, trend tweets and the watch list: each fault driven through the screen that meets it. */
public class SearchWatchFaultsTest extends TweetJobsBase {

    private static List<String> tweetRows(RecyclerView list) {
        List<String> rows = new ArrayList<>(rows(list));
        // removeAll drops every "AD" row, wherever ads fall, so assertions compare only tweet
        // texts.
        rows.removeAll(Collections.singletonList("AD"));
        return rows;
    }

    /** Opens the trend screen of #moon, holding the given tweets. */
    private RecyclerView openTrend(MainActivity main, UserProfile me, String... ids) {
        TrendsTweetsFragment trend = new TrendsTweetsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", profileOf(me.getUserID()));
        args.putString("hashTag_ID", hashTag("moon", ids));
        args.putString("hashTag_title", "moon");
        trend.setArguments(args);
        Utils.showFragment(trend, "search", main);
        // Runs the fragment transaction so getView() below is not null.
        idle();
        return (RecyclerView) trend.getView().findViewById(R.id.timeline_recycler_tweets);
    }

    @Test
    public void aUserReportingATweetTwiceCountsOnceInTrendsAndSearch() {
        // Two reports by the same user must count once, so the tweet must still exist after each
        // pair.
        config(5, 2);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "BTC up #moon", bob);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView trendList = openTrend(main, me, id);
        menu(row(trendList, 0), R.id.time_line_tweet_action_spam);
        menu(row(trendList, 0), R.id.time_line_tweet_action_spam);
        assertNotNull(tweetOf(id));

        // Search is reached through the home screen's search field, so the second pair of reports
        // goes through the search screen's own path.
        tapDrawerItem(main, R.id.nav_home);
        shownIn(main).getView().findViewById(R.id.news_feed_edit_search).performClick();
        idle();
        ((EditText) shownIn(main).getView().findViewById(R.id.search_tweet_edit_search)).setText("BTC up");
        idle();
        RecyclerView searchList = (RecyclerView) shownIn(main).getView().findViewById(R.id.search_recycler_tweets);
        menu(row(searchList, 0), R.id.time_line_tweet_action_spam);
        menu(row(searchList, 0), R.id.time_line_tweet_action_spam);
        assertNotNull(tweetOf(id));
    }

    /** The row stays shown after the report that deleted it; a second report finds the author's lists empty. */
    @Test
    public void reportingADeletedTrendTweetAgainKeepsTheScreen() {
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "BTC up #moon", bob);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView trendList = openTrend(main, me, id);
        menu(row(trendList, 0), R.id.time_line_tweet_action_spam);
        menu(row(trendList, 0), R.id.time_line_tweet_action_spam);
        // The first report deleted the tweet. The second acts on the stale row and must leave the
        // trend screen showing.
        assertEquals(null, tweetOf(id));
        assertTrue(shownIn(main) instanceof TrendsTweetsFragment);
    }

    @Test
    public void aSecondRetweetFromATrendHidesTheSpinnerAgain() {
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        follow(user("cy", "Cy Ode"), me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView trendList = openTrend(main, me, post(bob, "first #moon"), post(bob, "second #moon"));
        tap(row(trendList, 0), R.id.adapter_tweets_ib_share);
        tap(row(trendList, 1), R.id.adapter_tweets_ib_share);
        assertEquals(2, profileOf(me.getUserID()).getLstOfUserTweets().size());
        // The spinner must be hidden again after the second retweet, not only after the first.
        assertEquals(View.GONE, shownIn(main).getView().findViewById(R.id.newFeed_progressbar).getVisibility());
    }

    @Test
    public void aSearchWithSeveralTweetsNeverShowsTheEmptyText() {
        UserProfile me = user("ann", "Ann Lee");
        post(user("bob", "Bob Ray"), "BTC one");
        post(me, "BTC two");
        final List<String> calls = new ArrayList<>();
        // The proxy records each method name the presenter calls on the view and returns null.
        // That works for void methods only; a view method returning a primitive would throw
        // NullPointerException when unboxed.
        SearchTweetContract.View screen = (SearchTweetContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SearchTweetContract.View.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        SearchTweetPresenter presenter = new SearchTweetPresenter(screen, Injection.provideAddTweetsRepo(), repo);
        presenter.start(profileOf(me.getUserID()));
        presenter.searchTweeet("BTC");
        idle();
        assertTrue(calls.contains("setTweets"));
        // Two matching tweets must lead to setTweets, never showEmptySearch, even for a single
        // tweet along the way.
        assertFalse(calls.contains("showEmptySearch"));
    }

    /** Bob's own timeline holds neither tweet, so it is stored as missing. */
    @Test
    public void aReportAtTheThresholdReloadsTheWatchListWithoutTheTweet() {
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String one = post(bob, "BTC one");
        String two = post(bob, "BTC two");
        // The ids are stored in the order two, one, and the screen must show them in that order.
        repo.updateWatchListTweets(list(two, one), me.getUserID(), new Rec<>());
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        RecyclerView list = (RecyclerView) shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets);
        assertEquals(Arrays.asList("BTC two", "BTC one"), tweetRows(list));

        // With config(5, 1) a single report is enough. The list must reload at once without the
        // reported tweet.
        menu(row(list, 0), R.id.time_line_tweet_action_spam);
        assertEquals(Collections.singletonList("BTC one"), tweetRows(list));
    }

    @Test
    public void aWatchListWriteCompletesOnlyOnceItsWritesHave() {
        WatchListCurrencies btc = new WatchListCurrencies();
        btc.setCurrencyID("btc");
        btc.setCode("BTC");
        Rec<Object> written = new Rec<>();
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Collections.singletonList(btc), written);
        // The callback must not complete synchronously. It may complete only after the queued
        // writes run on idle().
        assertEquals(0, written.completes);
        idle();
        assertEquals(1, written.completes);
    }
}
