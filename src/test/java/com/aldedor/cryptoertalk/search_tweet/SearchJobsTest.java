/*
 * Robolectric tests for search, the trend tweets screen and the watch-list feed. Tweets are posted
 * through the real AddTweetsPresenter behind a proxy view, so hashtags are stored as the compose
 * screen stores them. For each tweet the proxy runs WatchListTimeLineService on the spot. rows()
 * turns every adapter row into one string, so whole lists, ads included, are compared with one
 * assertion. The main field is set by openSearch or openWatchList and is read by the later
 * helpers, so one of those must run first.
 */
package com.aldedor.cryptoertalk.search_tweet;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsContract;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsPresenter;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetOriginal;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.search_tweet.adapter.TrendsAdapter;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListFeedFragment;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListTimeLineService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 search, J23 trend tweets, J24 watch-list feed. */
public class SearchJobsTest extends JobTestBase {

    /**
     * Set by openSearch or openWatchList. tapMentions, the shadow menu clicks and the intent
     * checks read it afterwards.
     */
    private MainActivity main;

    /**
     * Posts a tweet through the add-tweet presenter with the author's stored profile; the presenter stores
     * it with its hashtags, and the watch-list service runs on it as the add-tweet screen starts it.
     * Returns the tweet's id.
     */
    private String post(UserProfile author, String text) {
        // Filled from inside the lambda, which can only capture an effectively final variable; it
        // collects the ids the presenter reports.
        final List<String> ids = new ArrayList<>();
        // A proxy for the view interface that ignores every call except
        // inserWatchListTimeLineTweet and returns null for every call.
        AddTweetsContract.View screen = (AddTweetsContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AddTweetsContract.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("inserWatchListTimeLineTweet")) {
                        // args[0] is the tweet and args[1] its id, passed on as the service's
                        // "tweet" and "tweet_id" extras.
                        ids.add((String) args[1]);
                        Intent spread = new Intent(RuntimeEnvironment.getApplication(), WatchListTimeLineService.class)
                                .putExtra("tweet", (String) args[0]).putExtra("tweet_id", (String) args[1]);
                        // handleIntent runs the service's work on this thread, so the watch-list
                        // timelines are updated before post returns.
                        Robolectric.buildIntentService(WatchListTimeLineService.class, spread).create().handleIntent();
                    }
                    return null;
                });
        AddTweetsPresenter presenter = new AddTweetsPresenter(screen, Injection.provideAddTweetsRepo(), repo);
        // The stored profile is passed in, so the presenter sees the author's current tweet lists
        // and not the signup copy.
        presenter.setUserProfile(profileOf(author.getUserID()));
        presenter.btnSubmitClicked(text, false, null, null, RuntimeEnvironment.getApplication(), null);
        idle();
        // If the presenter never reported a watch-list tweet, get(0) throws and the test fails
        // here.
        return ids.get(0);
    }

    /** The watch-list currencies as the add-interests screen leaves them: BTC watched by the given users, ETH by nobody. */
    private static void watchBitcoin(String... userIDs) {
        WatchListCurrencies btc = new WatchListCurrencies();
        btc.setCurrencyID("btc");
        btc.setCode("BTC");
        btc.setCurrencyTitle("Bitcoin");
        // The ids are copied into an ArrayList, so the stored list can grow. With no arguments BTC
        // is stored watched by nobody.
        btc.setListofUserIds(new ArrayList<>(Arrays.asList(userIDs)));
        WatchListCurrencies eth = new WatchListCurrencies();
        eth.setCurrencyID("eth");
        eth.setCode("ETH");
        eth.setCurrencyTitle("Ethereum");
        // Both currencies are written in one call. ETH never gets a user list set.
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Arrays.asList(btc, eth), new Rec<Object>());
        idle();
    }

    /** What each row shows: a tweet's text, "@user" for a person, "#tag" for a trend, "ad" for an ad. */
    private static List<String> rows(RecyclerView list) {
        // For each position, a fresh holder is created for the row's view type and bound. The
        // row's kind is decided by which view it has, checked as content, then username, then
        // trend title; a row with none of these counts as "ad".
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView content = holder.itemView.findViewById(R.id.adapter_my_tweets_content);
            TextView user = holder.itemView.findViewById(R.id.adapter_friends_username);
            TextView trend = holder.itemView.findViewById(R.id.adapter_trends_title);
            rows.add(content != null ? content.getText().toString() : user != null ? "@" + user.getText()
                    : trend != null ? trend.getText().toString() : "ad");
        }
        return rows;
    }

    private static void tapRow(RecyclerView list, int position) {
        // The click listener is attached during binding, so the holder is bound before its item
        // view is clicked.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        idle();
    }

    /** Four tweets whose hashtags trend 4, 3, 2 and 1 times. */
    private UserProfile postTrends() {
        // #BTCUSD appears in four tweets, #ETHUSD in three, #HODL in two and #XRP in one. Search
        // lists the top three, so #XRP is left out.
        UserProfile ann = signUp("ann@example.com", "ann", "Ann Lee");
        post(ann, "Alt season #BTCUSD #ETHUSD #HODL #XRP");
        post(ann, "Steady week #BTCUSD #ETHUSD #HODL");
        post(ann, "Bears again #BTCUSD #ETHUSD");
        post(ann, "BTC to the moon #BTCUSD");
        return ann;
    }

    /** Opens search from the home feed's search box. */
    private View openSearch(UserProfile me) {
        main = startMain(me);
        // Search is reached by clicking the home feed's search box, not through a menu.
        shownIn(main).getView().findViewById(R.id.news_feed_edit_search).performClick();
        idle();
        assertTrue(shownIn(main) instanceof SearchTweetFragment);
        return shownIn(main).getView();
    }

    private static RecyclerView searchList(View search) {
        return search.findViewById(R.id.search_recycler_tweets);
    }

    @Test
    public void searchListsTopThreeTrendsAndFindsTweetsAndPeople() {
        postTrends();
        signUp("mo@example.com", "moonboy", "Mo Boyd");
        View search = openSearch(signUp("me@example.com", "me", "Me Myself"));
        // The top three trends, highest count first.
        assertEquals(Arrays.asList("#BTCUSD", "#ETHUSD", "#HODL"), rows(searchList(search)));

        EditText box = search.findViewById(R.id.search_tweet_edit_search);
        // A two-letter query leaves the trends adapter in place. Only "moon" switches the list to
        // results.
        box.setText("mo");
        idle();
        assertTrue(searchList(search).getAdapter() instanceof TrendsAdapter);
        box.setText("moon");
        idle();
        // "moon" matches one tweet by its text and user moonboy by username. The results list the
        // tweet, then an ad row, then the person.
        assertEquals(Arrays.asList("BTC to the moon #BTCUSD", "ad", "@moonboy"), rows(searchList(search)));
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyTextAndSearchKeyHidesKeyboard() {
        View search = openSearch(signUp("me@example.com", "me", "Me Myself"));
        EditText box = search.findViewById(R.id.search_tweet_edit_search);
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(MainActivity.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so its hiding by the search action can be observed.
        keyboard.showSoftInput(box, 0);
        box.setText("nothing like this");
        idle();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(View.VISIBLE, search.findViewById(R.id.text_empty_search).getVisibility());
        // With no match, the empty text is shown and the list is hidden.
        assertEquals(View.GONE, searchList(search).getVisibility());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    private static void waitForRate(View trend) throws InterruptedException {
        // Polls up to 100 times, sleeping 50 ms each time, so about five seconds, until the rate
        // banner becomes visible. It runs idle() each time so posted results get delivered. If the
        // banner never shows it returns without failing, which is how the tests expecting GONE
        // wait out the fetch.
        for (int i = 0; i < 100 && trend.findViewById(R.id.linear_current_rate).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void currencyTrendOpensItsTweetsUnderTheRateBanner() throws Exception {
        postTrends();
        watchBitcoin();
        View search = openSearch(signUp("me@example.com", "me", "Me Myself"));
        // Row 0 is #BTCUSD, the trend with four tweets.
        tapRow(searchList(search), 0);

        Fragment trend = shownIn(main);
        assertTrue(trend instanceof TrendsTweetsFragment);
        assertEquals("#BTCUSD", main.getSupportActionBar().getTitle());
        View screen = trend.getView();
        // The trend's four tweets are listed newest first, followed by one ad row.
        assertEquals(Arrays.asList("BTC to the moon #BTCUSD", "Bears again #BTCUSD #ETHUSD", "Steady week #BTCUSD #ETHUSD #HODL",
                "Alt season #BTCUSD #ETHUSD #HODL #XRP", "ad"), rows((RecyclerView) screen.findViewById(R.id.timeline_recycler_tweets)));
        waitForRate(screen);
        assertEquals("BTC/USD", text(screen, R.id.txt_current_currency));
        // The rate is shown left-padded with eight decimal places.
        assertEquals("    17000.00000000", text(screen, R.id.txt_current_rate));
        // Only the shape yyyy-MM-dd after "As of: " is checked, because the date changes.
        assertTrue(text(screen, R.id.txt_current_rate_date).matches("As of: \\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void plainTrendSkipsDeletedTweetsAndShowsNoRate() throws Exception {
        UserProfile ann = signUp("ann@example.com", "ann", "Ann Lee");
        watchBitcoin();
        post(ann, "Alt season #HODL");
        String steady = post(ann, "Steady week #HODL");
        post(ann, "Patience #HODL");
        // The delete call gets a Tweets whose original carries only the id of the middle tweet.
        Tweets deleted = new Tweets();
        deleted.setTweetOriginal(new TweetOriginal());
        deleted.getTweetOriginal().setTweetsID(steady);
        Injection.provideAddTweetsRepo().deleteTweet(deleted);
        View search = openSearch(signUp("me@example.com", "me", "Me Myself"));
        // #HODL is the only trend, so it sits in row 0.
        tapRow(searchList(search), 0);

        View screen = shownIn(main).getView();
        // The deleted tweet is left out and the other two stay newest first.
        assertEquals(Arrays.asList("Patience #HODL", "Alt season #HODL", "ad"),
                rows((RecyclerView) screen.findViewById(R.id.timeline_recycler_tweets)));
        waitForRate(screen);
        // #HODL names no currency stored by watchBitcoin, so after the wait the rate banner stays
        // hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.linear_current_rate).getVisibility());
    }

    /**
     * #ETH names a watched currency but no pair: the exchange-rate API answers with an error and no rate.
     * What Rx cannot deliver (on a phone, a crash) is collected.
     */
    @Test
    public void currencyTrendWithoutAPairShowsNoRate() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        // Rx errors that have no subscriber to receive them go into this list instead of the
        // default handler.
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            post(signUp("ann@example.com", "ann", "Ann Lee"), "Merge soon #ETH");
            watchBitcoin();
            View search = openSearch(signUp("me@example.com", "me", "Me Myself"));
            tapRow(searchList(search), 0);

            View screen = shownIn(main).getView();
            assertEquals(Arrays.asList("Merge soon #ETH", "ad"), rows((RecyclerView) screen.findViewById(R.id.timeline_recycler_tweets)));
            waitForRate(screen);
            assertEquals(View.GONE, screen.findViewById(R.id.linear_current_rate).getVisibility());
            // An empty list shows the missing rate was handled without an undelivered Rx error.
            assertEquals(Collections.emptyList(), thrown);
        } finally {
            // The handler is reset in finally, so the collecting handler never carries over into
            // other tests.
            RxJavaPlugins.reset();
        }
    }

    /**
     * Taps @ghost_x (no user has it) and then @bruno in the first row of a list: the first leaves the screen
     * shown, the second opens Bruno's profile.
     */
    private void tapMentions(RecyclerView list, UserProfile bruno) {
        // Captured before the taps, so the @ghost_x tap can be shown to leave the same fragment in
        // place.
        Fragment screen = shownIn(main);
        for (String mention : Arrays.asList("@ghost_x", "@bruno")) {
            // Row 0 is bound again for each mention, and each tap works on a freshly bound row.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
            list.getAdapter().bindViewHolder(holder, 0);
            clickTag(holder.itemView.findViewById(R.id.adapter_my_tweets_content), mention);
            if (mention.equals("@ghost_x")) {
                assertSame(screen, shownIn(main));
            }
        }
        // After the @bruno tap, the shown fragment's arguments carry Bruno's id.
        assertEquals(bruno.getUserID(), shownIn(main).getArguments().getString("other_user_id"));
    }

    @Test
    public void anUnknownMentionDoesNothingInEachListAndAKnownOneOpensTheProfile() {
        // One tweet by Mira that names BTC, #HODL, @ghost_x and @bruno shows up in search, the
        // trend, the profile, saved posts and the watch list. Both mentions are tried in each
        // list.
        UserProfile me = signUp("mira@example.com", "mira", "Mira Sol");
        UserProfile bruno = signUp("bruno@example.com", "bruno", "Bruno Day");
        // Mira watches BTC, so the tweet's "BTC" puts it in her watch-list feed.
        watchBitcoin(me.getUserID());
        String id = post(me, "BTC: ask @ghost_x or @bruno today #HODL");
        // Saving the tweet's id makes it appear in saved posts.
        repo.updateSavePosts(Collections.singletonList(id), me.getUserID(), new Rec<>());
        // Passes the re-read profile, so the main screen starts with the saved post and the tweet
        // lists.
        View search = openSearch(profileOf(me.getUserID()));

        // Row 0 of the search list is the #HODL trend.
        tapRow(searchList(search), 0);
        tapMentions((RecyclerView) shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets), bruno);
        tapDrawerItem(main, R.id.nav_home);
        // Search is reopened from the home feed because openSearch would start a new main screen
        // and reset main.
        shownIn(main).getView().findViewById(R.id.news_feed_edit_search).performClick();
        idle();
        ((EditText) shownIn(main).getView().findViewById(R.id.search_tweet_edit_search)).setText("ghost");
        idle();
        tapMentions(searchList(shownIn(main).getView()), bruno);
        tapDrawerItem(main, R.id.nav_profile);
        tapMentions((RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler), bruno);
        tapDrawerItem(main, R.id.nav_saved_posts);
        tapMentions((RecyclerView) shownIn(main).getView().findViewById(R.id.saved_posts_recycler), bruno);
        tapDrawerItem(main, R.id.nav_home);
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        tapMentions((RecyclerView) shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets), bruno);
    }

    /** Opens the watch list from the home feed's menu. */
    private RecyclerView openWatchList(UserProfile me) {
        main = startMain(me);
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        assertTrue(shownIn(main) instanceof WatchListFeedFragment);
        return shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets);
    }

    /**
     * Six BTC tweets and one ETH tweet are posted, and only BTC is watched, so the ETH tweet never
     * appears. The first load shows five tweets with an ad after the fourth. Scrolling to the end
     * adds tick 1 followed by another ad.
     */
    @Test
    public void watchListFeedPagesTheTweetsNamingMyCurrencies() {
        UserProfile me = signUp("me@example.com", "me", "Me Myself");
        UserProfile ann = signUp("ann@example.com", "ann", "Ann Lee");
        watchBitcoin(me.getUserID());
        for (int i = 1; i <= 6; i++) {
            post(ann, "BTC tick " + i);
        }
        post(ann, "ETH only");
        RecyclerView feed = openWatchList(me);

        assertEquals(Arrays.asList("BTC tick 6", "BTC tick 5", "BTC tick 4", "BTC tick 3", "ad", "BTC tick 2"), rows(feed));
        // Scrolling to the last loaded row loads the next page; idle() lets it arrive before the
        // rows are read.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        idle();
        assertEquals(Arrays.asList("BTC tick 6", "BTC tick 5", "BTC tick 4", "BTC tick 3", "ad", "BTC tick 2",
                "BTC tick 1", "ad"), rows(feed));
    }

    @Test
    public void watchListMenuOpensAddInterests() {
        UserProfile me = signUp("me@example.com", "me", "Me Myself");
        openWatchList(me);
        // The add-interests item starts AddInterestsActivity, which is checked through the next
        // started intent.
        shadowOf(main).clickMenuItem(R.id.action_add_interests);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddInterestsActivity.class.getName(), next.getComponent().getClassName());
        // The activity receives my profile as the parcelable "user_profile" extra.
        assertEquals(me.getUserID(), ((UserProfile) next.getParcelableExtra("user_profile")).getUserID());
    }
}
