/*
 * Runs the two screens a new profile passes through: choosing currencies to watch, then choosing
 * watchers of those currencies to follow. Helpers store currencies and tweets through the app's
 * repositories, open a screen with the profile in its intent, and lay out its list so rows exist
 * to tick. After a submit, each test reads the profile and the currency records back to check
 * which lists hold the user and in what order. The tests also check which screen is started next
 * and that the current one finishes. Both screens read their list from the same list view id and
 * take their submit from the same button id, so one set of helpers serves both.
 */
package com.aldedor.cryptoertalk.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetOriginal;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.suggested_following.SuggestedFollowingActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 add interests and J7 suggested following, the screens a new profile goes through. */
public class OnboardingJobsTest extends JobTestBase {

    /** Stores a currency of the watch list as the app's watch-list data source writes it. */
    private static void currency(String code, List<String> userIds, List<String> tweetTimeLine) {
        // The id and code are both the given code, and the code is what a row's title shows, as
        // the title checks below read "BTC" and not "BTC coin".
        WatchListCurrencies currency = new WatchListCurrencies();
        currency.setCurrencyID(code);
        currency.setCode(code);
        currency.setCurrencyTitle(code + " coin");
        currency.setListofUserIds(userIds);
        currency.setTweetTimeLine(tweetTimeLine);
        // Each call stores a one-currency list, yet after three calls the screen lists three rows.
        // Each call therefore adds or replaces only its own currency.
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Collections.singletonList(currency), new Rec<>());
        idle();
    }

    private static Map<String, WatchListCurrencies> currencies() {
        // Every stored currency is read and keyed by id, so tests can look one up by code whatever
        // order the read returns.
        Rec<WatchListCurrencies> rec = new Rec<>();
        Injection.provideWatchListRepo().getWatchListCurrencies(rec);
        idle();
        Map<String, WatchListCurrencies> byId = new HashMap<>();
        for (WatchListCurrencies currency : rec.items) {
            byId.put(currency.getCurrencyID(), currency);
        }
        return byId;
    }

    private static String tweet(String userID, String text, long time) {
        TweetOriginal original = new TweetOriginal();
        original.setUserID(userID);
        original.setTweetsContent(text);
        // A fixed creation time, unlike the server timestamp, makes the order known: a tweet at
        // 1000 is older than one at 2000.
        original.setCreationTime(time);
        Tweets tweets = new Tweets();
        tweets.setTweetOriginal(original);
        Rec<String> key = new Rec<>();
        Injection.provideAddTweetsRepo().inserNewTweet(tweets, key);
        idle();
        // The key is the single value the insert emits; get(0) throws if the insert emitted
        // nothing.
        return key.items.get(0);
    }

    private static <A extends Activity> A open(Class<A> screen, UserProfile profile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("user_profile", profile);
        // setup() runs the activity through create, start, resume and visible, and idle() then
        // delivers the data loads it began.
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The rows of the screen's list as laid out, each a title and a check box. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.add_interests_recyler);
        // A RecyclerView adds its row views during layout, so the list is measured and laid out at
        // a fixed 480 by 800 first. Only rows that fit in that height are created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.intersts_adapter_currnecy_title)).getText().toString();
    }

    private static void tick(View row) {
        // performClick flips the check box and runs its click handling, just as a tap would.
        row.findViewById(R.id.interests_adapter_check).performClick();
    }

    /** Issue 8: a chosen currency keeps its tweetTimeLine. */
    @Test
    public void addInterestsStoresTheChoiceAndOpensSuggestedFollowing() {
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        // BTC has two tweet ids on its timeline and no users, ETH has neither, and XRP already
        // lists another user.
        currency("BTC", null, Arrays.asList("tweet1", "tweet2"));
        currency("ETH", null, null);
        currency("XRP", new ArrayList<>(Collections.singletonList("someone")), null);
        AddInterestsActivity screen = open(AddInterestsActivity.class, me);
        List<View> rows = rows(screen);
        assertEquals(3, rows.size());
        assertEquals("BTC", title(rows.get(0)));
        assertEquals("ETH", title(rows.get(1)));
        assertEquals("XRP", title(rows.get(2)));
        tick(rows.get(0));
        tick(rows.get(2));
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SuggestedFollowingActivity.class.getName(), next.getComponent().getClassName());
        // Submitting both starts the next screen and finishes this one.
        assertTrue(screen.isFinishing());
        // The watched codes are stored in the order the rows were ticked, BTC then XRP.
        assertEquals(Arrays.asList("BTC", "XRP"), profileOf(me.getUserID()).getLstOfWatchingCurrencies());
        Map<String, WatchListCurrencies> stored = currencies();
        assertEquals(Collections.singletonList(me.getUserID()), stored.get("BTC").getListofUserIds());
        assertEquals(Arrays.asList("tweet1", "tweet2"), stored.get("BTC").getTweetTimeLine());
        assertEquals(Arrays.asList("someone", me.getUserID()), stored.get("XRP").getListofUserIds());
        // An unticked currency is not written, so its user list stays null rather than becoming
        // empty.
        assertNull(stored.get("ETH").getListofUserIds());
    }

    @Test
    public void addInterestsShowsTheWatchedCurrenciesTicked() {
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        currency("BTC", null, null);
        currency("ETH", null, null);
        // Only the profile passed in the intent watches ETH, not the stored one, so the initial
        // ticks come from the intent.
        me.setLstOfWatchingCurrencies(Collections.singletonList("ETH"));
        List<View> rows = rows(open(AddInterestsActivity.class, me));
        assertTrue(!((CheckBox) rows.get(0).findViewById(R.id.interests_adapter_check)).isChecked());
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.interests_adapter_check)).isChecked());
    }

    /** Issue 21, finds 4 and 31: a watched currency stays chosen on submit, and a ticked row stays ticked when bound again. */
    @Test
    public void addInterestsKeepsTheWatchedCurrencyAndTheTickOfARowBoundAgain() {
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        currency("BTC", null, null);
        currency("ETH", new ArrayList<>(Collections.singletonList(me.getUserID())), null);
        me.setLstOfWatchingCurrencies(Collections.singletonList("ETH"));
        AddInterestsActivity screen = open(AddInterestsActivity.class, me);
        tick(rows(screen).get(0));
        ((RecyclerView) screen.findViewById(R.id.add_interests_recyler)).getAdapter().notifyDataSetChanged();
        List<View> rows = rows(screen);
        assertTrue(((CheckBox) rows.get(0).findViewById(R.id.interests_adapter_check)).isChecked());
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.interests_adapter_check)).isChecked());
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();

        // The already watched currency stays first, and the newly ticked one follows: ETH, then
        // BTC.
        assertEquals(Arrays.asList("ETH", "BTC"), profileOf(me.getUserID()).getLstOfWatchingCurrencies());
        assertEquals(Collections.singletonList(me.getUserID()), currencies().get("ETH").getListofUserIds());
    }

    /** A currency ticked, unticked and ticked again lists me once; a watched one unticked lists me no more. */
    @Test
    public void addInterestsStoresMeOnceInTicksAndTakesMeOutOfTheUnticked() {
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        currency("BTC", new ArrayList<>(Collections.singletonList("someone")), null);
        currency("ETH", new ArrayList<>(Arrays.asList("someone", me.getUserID())), null);
        me.setLstOfWatchingCurrencies(Collections.singletonList("ETH"));
        AddInterestsActivity screen = open(AddInterestsActivity.class, me);
        List<View> rows = rows(screen);
        tick(rows.get(0));
        tick(rows.get(0));
        tick(rows.get(0));
        tick(rows.get(1));
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();

        assertEquals(Collections.singletonList("BTC"), profileOf(me.getUserID()).getLstOfWatchingCurrencies());
        Map<String, WatchListCurrencies> stored = currencies();
        // BTC lists me once after the other user, despite being ticked twice.
        assertEquals(Arrays.asList("someone", me.getUserID()), stored.get("BTC").getListofUserIds());
        // Unticking the watched ETH takes me off its user list and keeps the other user.
        assertEquals(Collections.singletonList("someone"), stored.get("ETH").getListofUserIds());
    }

    @Test
    public void addInterestsSubmitBeforeTheListHasLoadedWaitsForIt() {
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        currency("BTC", null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInterestsActivity.class);
        intent.putExtra("user_profile", me);
        // Only create() is run, with no idle(), so the currency list has not arrived when submit
        // is pressed.
        AddInterestsActivity screen = Robolectric.buildActivity(AddInterestsActivity.class, intent).create().get();
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();
        // A submit with no list loaded starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Building the rows lets the pending load finish; the tick and second submit then store
        // the choice as usual.
        tick(rows(screen).get(0));
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();
        assertEquals(Collections.singletonList("BTC"), profileOf(me.getUserID()).getLstOfWatchingCurrencies());
    }

    /** Users who watch my currencies, one of them with a deleted tweet first (issue 8: submit completes once). */
    private UserProfile[] watchersOfBtc() {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Ode");
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        String first = tweet(bo.getUserID(), "first", 1000L);
        String second = tweet(bo.getUserID(), "second", 2000L);
        // bo's tweets hold an id with no record, followed by the two real ones; bo's timeline is
        // left empty.
        repo.updateUserTweetsAndTimeLineTweets(Arrays.asList("deletedTweet", second, first),
                new ArrayList<String>(), bo.getUserID());
        currency("BTC", new ArrayList<>(Arrays.asList(bo.getUserID(), cy.getUserID())), null);
        repo.updateListOfWatchingCurrencies(Collections.singletonList("BTC"), me.getUserID(), new Rec<>());
        idle();
        // My profile is read back so it carries the watched currency the suggestions are drawn
        // from.
        return new UserProfile[]{bo, cy, profileOf(me.getUserID())};
    }

    @Test
    public void suggestedFollowingFollowsTheTickedUsersFillsMyTimelineAndOpensMain() {
        UserProfile[] users = watchersOfBtc();
        UserProfile bo = users[0];
        UserProfile me = users[2];
        SuggestedFollowingActivity screen = open(SuggestedFollowingActivity.class, me);
        List<View> rows = rows(screen);
        assertEquals(2, rows.size());
        // The order of the two suggested users is not fixed, so bo's row is found by its title.
        int boRow = title(rows.get(0)).equals("bo") ? 0 : 1;
        assertEquals("bo", title(rows.get(boRow)));
        assertEquals("cy", title(rows.get(1 - boRow)));
        tick(rows.get(boRow));
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();

        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity is started by the submit.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        UserProfile myStored = profileOf(me.getUserID());
        assertEquals(Collections.singletonList(bo.getUserID()), myStored.getLstOfFollowings());
        assertEquals(1, myStored.getNumberOfFollowing());
        List<String> timeline = myStored.getTweetsTimeLine();
        // The missing tweet leaves no entry; the two real ones appear with second (time 2000)
        // before first (time 1000).
        assertEquals(2, timeline.size());
        assertEquals("second", tweetText(timeline.get(0)));
        assertEquals("first", tweetText(timeline.get(1)));
        UserProfile boStored = profileOf(bo.getUserID());
        assertEquals(Collections.singletonList(me.getUserID()), boStored.getLstOfFollowers());
        assertEquals(1, boStored.getNumberOfFollowers());
        // cy was not ticked and gets no follower.
        assertTrue(none(profileOf(users[1].getUserID()).getLstOfFollowers()));
    }

    /** Issue 21, find 69: with a followed user without tweets (ticked first), my profile is saved once, with the timeline. */
    @Test
    public void suggestedFollowingOfUsersWithAndWithoutTweetsSavesMyProfileOnce() {
        UserProfile[] users = watchersOfBtc();
        final List<List<String>> timelines = new ArrayList<>();
        // A value listener reports the current record as soon as it is attached and then once for
        // every later save of it.
        FirebaseDatabase.getInstance().getReference("profiles").child(users[2].getUserID())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        timelines.add(dataSnapshot.getValue(UserProfile.class).getTweetsTimeLine());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        SuggestedFollowingActivity screen = open(SuggestedFollowingActivity.class, users[2]);
        List<View> rows = rows(screen);
        int cyRow = title(rows.get(0)).equals("cy") ? 0 : 1;
        // cy, who has no tweets, is ticked before bo.
        tick(rows.get(cyRow));
        tick(rows.get(1 - cyRow));
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();

        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The first snapshot is the one reported on attach, so exactly one save of my profile
        // followed the submit.
        assertEquals(2, timelines.size());
        // That single save already holds bo's two tweets.
        assertEquals(2, timelines.get(1).size());
    }

    /** Following suggested users keeps those I followed before, and lists me once as their follower. */
    @Test
    public void suggestedFollowingAddsToWhomIAlreadyFollow() {
        UserProfile[] users = watchersOfBtc();
        UserProfile cy = users[1];
        repo.updateFollowing(new ArrayList<>(Arrays.asList(cy.getUserID(), "dee")), users[2].getUserID(), new Rec<>());
        repo.updateFollowers(new ArrayList<>(Collections.singletonList(users[2].getUserID())), cy.getUserID(), new Rec<>());
        idle();
        SuggestedFollowingActivity screen = open(SuggestedFollowingActivity.class, profileOf(users[2].getUserID()));
        for (View row : rows(screen)) {
            tick(row);
        }
        screen.findViewById(R.id.add_interests_btn).performClick();
        idle();

        UserProfile myStored = profileOf(users[2].getUserID());
        // Earlier follows keep their order and bo is appended. cy is not added twice, and the
        // count, 3, matches the list length.
        assertEquals(Arrays.asList(cy.getUserID(), "dee", users[0].getUserID()), myStored.getLstOfFollowings());
        assertEquals(3, myStored.getNumberOfFollowing());
        assertEquals(Collections.singletonList(users[2].getUserID()), profileOf(cy.getUserID()).getLstOfFollowers());
    }

    private static boolean none(List<String> ids) {
        // An unwritten list may read back as null, so null and empty are both taken as no entries.
        return ids == null || ids.isEmpty();
    }

    private static String tweetText(String id) {
        return tweetOf(id).getTweetOriginal().getTweetsContent();
    }

    @Test
    public void suggestedFollowingSkipOpensMainAndFollowsNobody() {
        UserProfile me = watchersOfBtc()[2];
        SuggestedFollowingActivity screen = open(SuggestedFollowingActivity.class, me);
        assertEquals(2, rows(screen).size());
        screen.findViewById(R.id.add_interests_btn_skip).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The skip button passes my profile on to MainActivity unchanged.
        assertEquals(me.getUserID(), ((UserProfile) next.getParcelableExtra("user_profile")).getUserID());
        // Skipping writes no follow, so my following list stays null or empty.
        assertTrue(none(profileOf(me.getUserID()).getLstOfFollowings()));
    }

    @Test
    public void suggestedFollowingWithNobodyToSuggestOpensMain() {
        UserProfile me = signUp("me@example.com", "me", "Me Ode");
        SuggestedFollowingActivity screen = open(SuggestedFollowingActivity.class, me);
        // With no watched currency there is no one to suggest, so MainActivity is started during
        // setup without any tap.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
