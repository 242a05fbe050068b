/*
 * Robolectric tests of the search, trend and watch-list screens under faults: repeated spam
 * reports, deleted tweets, failed reads and failed writes. Some tests work through MainActivity
 * and its rows. Others build presenters directly, with a proxy view that records the name of every
 * contract call it gets. spinnerGone then checks that the last hideProgressBar came after the last
 * showProgressBar. Failing repositories subclass the real ones and call onError instead of reading
 * or writing, either always or only on the first call. Utils.LAST_TIMELINE_ELEMENT_INDEX is
 * static, so it is set to 0 before each watch-list presenter is built.
 */
package com.aldedor.cryptoertalk.search_tweet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataRepository;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.user_data.UserDataRepository;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.news_feed.TweetJobsBase;
import com.aldedor.cryptoertalk.utils.Utils;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListFeedContract;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListFeedPresenter;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListTimeLineService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 22, search, trend tweets and the watch list: each fault driven through the screen that meets it. */
public class SearchWatchFaultsTest extends TweetJobsBase {

    /**
     * Works on a copy of the row texts, and removeAll drops every "AD" entry, so only tweet texts
     * are compared.
     */
    private static List<String> tweetRows(RecyclerView list) {
        List<String> rows = new ArrayList<>(rows(list));
        rows.removeAll(Collections.singletonList("AD"));
        return rows;
    }

    /** Opens the trend screen of #moon, holding the given tweets. */
    private RecyclerView openTrend(MainActivity main, UserProfile me, String... ids) {
        // Builds the trend fragment directly from arguments: the profile, a #moon hashtag ID
        // holding the given tweets, and the title. It then shows it and waits for it to load.
        TrendsTweetsFragment trend = new TrendsTweetsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", profileOf(me.getUserID()));
        args.putString("hashTag_ID", hashTag("moon", ids));
        args.putString("hashTag_title", "moon");
        trend.setArguments(args);
        Utils.showFragment(trend, "search", main);
        idle();
        return (RecyclerView) trend.getView().findViewById(R.id.timeline_recycler_tweets);
    }

    @Test
    public void aUserReportingATweetTwiceCountsOnceInTrendsAndSearch() {
        // Under config(5, 2), two reports from the same user on the trend screen and two more from
        // search leave the tweet stored. The next test, under config(5, 1), sees it deleted.
        config(5, 2);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "BTC up #moon", bob);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView trendList = openTrend(main, me, id);
        menu(row(trendList, 0), R.id.time_line_tweet_action_spam);
        menu(row(trendList, 0), R.id.time_line_tweet_action_spam);
        assertNotNull(tweetOf(id));

        tapDrawerItem(main, R.id.nav_home);
        // Tapping the home screen's search box opens the search screen. Setting the text alone is
        // enough to fill the results, since no button is pressed.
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
        // The second report meets a tweet that is already deleted and must leave the trend screen
        // shown.
        assertEquals(null, tweetOf(id));
        assertTrue(shownIn(main) instanceof TrendsTweetsFragment);
    }

    @Test
    public void aSecondRetweetFromATrendHidesTheSpinnerAgain() {
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        // cy follows me, so each retweet has a follower timeline to write, and the spinner must
        // still end hidden after both.
        follow(user("cy", "Cy Ode"), me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView trendList = openTrend(main, me, post(bob, "first #moon"), post(bob, "second #moon"));
        tap(row(trendList, 0), R.id.adapter_tweets_ib_share);
        tap(row(trendList, 1), R.id.adapter_tweets_ib_share);
        assertEquals(2, profileOf(me.getUserID()).getLstOfUserTweets().size());
        assertEquals(View.GONE, shownIn(main).getView().findViewById(R.id.newFeed_progressbar).getVisibility());
    }

    /**
     * Two tweets by different users both match "BTC", so the presenter must call setTweets and
     * never showEmptySearch.
     */
    @Test
    public void aSearchWithSeveralTweetsNeverShowsTheEmptyText() {
        UserProfile me = user("ann", "Ann Lee");
        post(user("bob", "Bob Ray"), "BTC one");
        post(me, "BTC two");
        final List<String> calls = new ArrayList<>();
        // Every call on the view is recorded by name and answered with null.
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
        // The watch list is stored as [two, one], and the screen keeps that order: "BTC two"
        // first.
        repo.updateWatchListTweets(list(two, one), me.getUserID(), new Rec<>());
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        RecyclerView list = (RecyclerView) shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets);
        assertEquals(Arrays.asList("BTC two", "BTC one"), tweetRows(list));

        // One report under config(5, 1) reloads the list without "BTC two", leaving only "BTC
        // one".
        menu(row(list, 0), R.id.time_line_tweet_action_spam);
        assertEquals(Collections.singletonList("BTC one"), tweetRows(list));
    }

    @Test
    public void aWatchListWriteCompletesOnlyOnceItsWritesHave() {
        WatchListCurrencies btc = new WatchListCurrencies();
        btc.setCurrencyID("btc");
        btc.setCode("BTC");
        Rec<Object> written = new Rec<>();
        // The write completes asynchronously: 0 completions before idle(), exactly 1 after.
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Collections.singletonList(btc), written);
        assertEquals(0, written.completes);
        idle();
        assertEquals(1, written.completes);
    }

    /** A screen of the given contract that records the names of the calls it gets. */
    @SuppressWarnings("unchecked")
    private static <T> T screen(Class<T> contract, List<String> calls) {
        return (T) Proxy.newProxyInstance(contract.getClassLoader(), new Class[]{contract}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        });
    }

    /**
     * Example: [show, hide] gives 1 > 0, true; [show, hide, show] gives 1 > 2, false. With neither
     * call, -1 > -1 is false.
     */
    private static boolean spinnerGone(List<String> calls) {
        return calls.lastIndexOf("hideProgressBar") > calls.lastIndexOf("showProgressBar");
    }

    /** The app's user data, whose first follower-timeline write and first saved-posts write fail. */
    private static class FirstWritesFail extends UserDataRepository {
        private boolean timelineFailed, saveFailed;

        FirstWritesFail() {
            super(Injection.provideUserDataFirebaseDataSource());
        }

        @Override
        public void UpdateTimeLineTweets(List<String> ids, String userID, DisposableObserver observer) {
            if (timelineFailed) {
                super.UpdateTimeLineTweets(ids, userID, observer);
            } else {
                timelineFailed = true;
                observer.onError(new Exception("offline"));
            }
        }

        @Override
        public void updateSavePosts(List<String> ids, String userID, DisposableObserver observer) {
            if (saveFailed) {
                super.updateSavePosts(ids, userID, observer);
            } else {
                saveFailed = true;
                observer.onError(new Exception("offline"));
            }
        }
    }

    /**
     * Round one fails the follower-timeline write in both presenters. Round two succeeds and must
     * leave each spinner hidden.
     */
    @Test
    public void aFailedFollowerWriteLetsTheNextRetweetHideTheSpinnerInSearchAndTrends() {
        UserProfile me = user("ann", "Ann Lee");
        follow(user("cy", "Cy Ode"), me);
        String id = post(user("bob", "Bob Ray"), "BTC up");
        List<String> search = new ArrayList<>(), trend = new ArrayList<>();
        SearchTweetPresenter s = new SearchTweetPresenter(screen(SearchTweetContract.View.class, search),
                Injection.provideAddTweetsRepo(), new FirstWritesFail());
        s.start(profileOf(me.getUserID()));
        TrendsTweetsPresenter t = new TrendsTweetsPresenter(screen(TrendsTweetsContract.View.class, trend), new FirstWritesFail(),
                Injection.provideAddTweetsRepo(), Injection.provideWatchListRepo(), Injection.provideCurrenctApi());
        t.start(profileOf(me.getUserID()), null, "moon");
        for (int i = 0; i < 2; i++) {
            s.insertNewTweet(tweetOf(id));
            t.insertNewTweet(tweetOf(id));
            idle();
        }
        assertTrue(spinnerGone(search));
        assertTrue(spinnerGone(trend));
    }

    /**
     * The three presenters share one call list, each with its own failing repository. Round one
     * fails all three saves, which must give exactly two showError calls and at least one
     * retweetError. Round two stores the ID once per user.
     */
    @Test
    public void aFailedSaveShowsTheErrorAndSavingAgainStoresThePost() {
        UserProfile ann = user("ann", "Ann Lee"), bo = user("bo", "Bo Ray"), cy = user("cy", "Cy Ode");
        String id = post(user("dan", "Dan Oz"), "BTC up");
        List<String> calls = new ArrayList<>();
        SearchTweetPresenter search = new SearchTweetPresenter(screen(SearchTweetContract.View.class, calls),
                Injection.provideAddTweetsRepo(), new FirstWritesFail());
        search.start(ann);
        TrendsTweetsPresenter trend = new TrendsTweetsPresenter(screen(TrendsTweetsContract.View.class, calls), new FirstWritesFail(),
                Injection.provideAddTweetsRepo(), Injection.provideWatchListRepo(), Injection.provideCurrenctApi());
        trend.start(bo, null, "moon");
        // This static index carries over between tests and is reset before a watch-list presenter
        // is created.
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        WatchListFeedPresenter watch = new WatchListFeedPresenter(screen(WatchListFeedContract.View.class, calls),
                Injection.provideAddTweetsRepo(), new FirstWritesFail());
        // Setting the profile starts the watch-list load, and idle() lets it finish before saving.
        watch.setUserProfile(cy);
        idle();
        for (int i = 0; i < 2; i++) {
            search.saveTweet(tweetOf(id));
            trend.saveTweet(tweetOf(id));
            watch.saveTweet(tweetOf(id));
            idle();
        }
        for (UserProfile u : Arrays.asList(ann, bo, cy)) {
            assertEquals(list(id), profileOf(u.getUserID()).getSavedPosts());
        }
        assertEquals(2, Collections.frequency(calls, "showError"));
        assertTrue(calls.contains("retweetError"));
    }

    @Test
    public void failedLoadsHideTheSpinnerAndShowTheError() {
        UserProfile me = user("ann", "Ann Lee");
        String id = post(user("bob", "Bob Ray"), "BTC up");
        repo.updateWatchListTweets(list(id), me.getUserID(), new Rec<>());
        idle();
        // Hashtag reads fail, and the user repository below fails every profile check, so each
        // screen's first load errors.
        AddTweetsDataRepository tweets = new AddTweetsDataRepository(Injection.provideAddTweetsFirebase()) {
            @Override
            public void getHashTagOrderdByNumber(DisposableObserver<HashTagTitle> observer) {
                observer.onError(new Exception("offline"));
            }

            @Override
            public void getHashTagByID(String hashTagID, DisposableObserver<HashTag> observer) {
                observer.onError(new Exception("offline"));
            }
        };
        UserDataRepository users = new UserDataRepository(Injection.provideUserDataFirebaseDataSource()) {
            @Override
            public void checkIsUserHasProfile(String userID, DisposableObserver<UserProfile> observer) {
                observer.onError(new Exception("offline"));
            }
        };
        List<String> search = new ArrayList<>(), trend = new ArrayList<>(), watch = new ArrayList<>();
        SearchTweetPresenter s = new SearchTweetPresenter(screen(SearchTweetContract.View.class, search), tweets, users);
        s.start(me);
        idle();
        s.searchTweeet("BTC");
        new TrendsTweetsPresenter(screen(TrendsTweetsContract.View.class, trend), users, tweets,
                Injection.provideWatchListRepo(), Injection.provideCurrenctApi()).start(me, "moon", "moon");
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        new WatchListFeedPresenter(screen(WatchListFeedContract.View.class, watch), Injection.provideAddTweetsRepo(), users)
                .setUserProfile(me);
        idle();
        // Search must show two errors, one from start and one from the search call, and end with
        // its spinner hidden.
        assertEquals(2, Collections.frequency(search, "showError"));
        assertTrue(spinnerGone(search));
        assertTrue(trend.contains("showError"));
        assertTrue(spinnerGone(trend));
        assertTrue(watch.contains("showGetTweetsError"));
    }

    /** Bob's two followers are counted by the report; Ann has one. */
    @Test
    public void aWatchListRetweetAfterAReportPastTheThresholdFinishes() {
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        // cy follows me, while me and cy follow bob.
        follow(cy, me);
        follow(me, bob);
        follow(cy, bob);
        String fine = post(bob, "BTC fine", bob);
        repo.updateWatchListTweets(list(post(bob, "BTC spam", bob), fine), me.getUserID(), new Rec<>());
        idle();
        RecyclerView list = watchList(startMain(profileOf(me.getUserID())));
        // The retweet tapped on row 0 right after the report must still finish with the "Tweet
        // added" toast.
        menu(row(list, 0), R.id.time_line_tweet_action_spam);
        tap(row(list, 0), R.id.adapter_tweets_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the watch list from the activity's options menu and returns its recycler.
     */
    private static RecyclerView watchList(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        return (RecyclerView) shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets);
    }

    /** The second page holds only deleted tweets. */
    @Test
    public void aWatchListPageOfDeletedTweetsLetsTheNextPageLoad() {
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        List<String> ids = new ArrayList<>();
        // Inserting at index 0 gives ids = [BTC 11 … BTC 1], newest first. subList(5, 10) covers
        // indices 5 to 9, so BTC 6 down to BTC 2 are deleted.
        for (int i = 1; i <= 11; i++) {
            ids.add(0, post(bob, "BTC " + i));
        }
        for (String id : ids.subList(5, 10)) {
            Injection.provideAddTweetsRepo().deleteTweet(tweetOf(id));
        }
        repo.updateWatchListTweets(ids, me.getUserID(), new Rec<>());
        idle();
        RecyclerView list = watchList(startMain(profileOf(me.getUserID())));
        // Two scrolls load the page of deleted tweets and then the one after it. The result is BTC
        // 11 to BTC 7, followed by BTC 1.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(Arrays.asList("BTC 11", "BTC 10", "BTC 9", "BTC 8", "BTC 7", "BTC 1"), tweetRows(list));
    }

    @Test
    public void aTweetReachesTheWatchListOfACurrencyItNamesAsAWordOnly() {
        UserProfile me = user("ann", "Ann Lee");
        WatchListCurrencies eth = new WatchListCurrencies();
        eth.setCurrencyID("eth");
        eth.setCode("ETH");
        eth.setListofUserIds(list(me.getUserID()));
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Collections.singletonList(eth), new Rec<>());
        idle();
        // The expected result is [id2, id1]: the later tweet comes first, and "All together now",
        // whose letters appear only in lowercase inside a word, is left out.
        List<String> texts = Arrays.asList("All together now", "ETH up", "#BTCETH down");
        for (String text : texts) {
            Intent spread = new Intent(RuntimeEnvironment.getApplication(), WatchListTimeLineService.class)
                    .putExtra("tweet", text).putExtra("tweet_id", "id" + texts.indexOf(text));
            // handleIntent runs the service's work on the test thread for each tweet.
            Robolectric.buildIntentService(WatchListTimeLineService.class, spread).create().handleIntent();
            idle();
        }
        assertEquals(list("id2", "id1"), profileOf(me.getUserID()).getWatchListTweets());
    }
}
