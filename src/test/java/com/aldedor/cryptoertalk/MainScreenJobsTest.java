/*
 * Drives MainActivity through Robolectric on the Firebase and servers that JobTestBase sets up.
 * The tests cover the drawer header's name, counts and picture, each drawer item's screen and
 * title, the back stack, logout, and the Config values copied into Utils. Each test signs users up
 * through the shared repository and opens MainActivity with a profile, as the splash and login
 * screens do. It then clicks views or taps drawer items, calls idle() so queued Firebase and Rx
 * work runs, and reads the fragment shown in the frame. Utils holds Config values in statics, so
 * the after-hook resets them and one test's Config writes cannot reach the next.
 */
package com.aldedor.cryptoertalk;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedor.cryptoertalk.arbitragetrading.ArbitrageTradingFragment;
import com.aldedor.cryptoertalk.chat.ChatFragment;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.feedback.FeedbackFragment;
import com.aldedor.cryptoertalk.friends.FriendsFragment;
import com.aldedor.cryptoertalk.login.LoginActivity;
import com.aldedor.cryptoertalk.news.NewsFragment;
import com.aldedor.cryptoertalk.news_feed.NewsFeedFragment;
import com.aldedor.cryptoertalk.notifications.NotificationFragment;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.price_alerts.PriceAlertFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.saved_posts.SavedPostsFragment;
import com.aldedor.cryptoertalk.settings.SettingsFragment;
import com.aldedor.cryptoertalk.tools.ToolsFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 MainActivity (drawer header, drawer items, back, logout) and J9 Config. */
public class MainScreenJobsTest extends JobTestBase {

    /**
     * JUnit deletes this folder after each test, so a file: picture address stored on a profile
     * only resolves within the test that made it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Utils keeps Config values in statics, which outlive a test. */
    @After
    public void restoreConfigDefaults() {
        // These are the values the other tests start from; configValuesReachUtilsAndFollowChanges
        // sets 7, 3 and 4, which would otherwise carry into later tests in the same JVM.
        Utils.NUMBER_OF_ADS = 5;
        Utils.NUMBER_OF_SPAM = 1;
        Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE = 5;
    }

    /**
     * Follower lists are per user: me ends with followers bo and cy and follows only bo, which the
     * header must show as "2 Followers" and "1 Following".
     */
    private UserProfile meWithFriends() {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Ode");
        UserProfile me = signUp("al@example.com", "al", "Al Ode");
        // signUp stored me without a picture, so the profile is saved again with one. These writes
        // are only queued until the idle() below runs them.
        me.setImageURL(picture());
        repo.createNewUser(me, new Rec<>());
        repo.updateFollowers(Arrays.asList(bo.getUserID(), cy.getUserID()), me.getUserID(), new Rec<>());
        repo.updateFollowing(Arrays.asList(bo.getUserID()), me.getUserID(), new Rec<>());
        idle();
        // Reading back through profileOf returns the stored follower lists, not the empty ones
        // signUp set on its local copy.
        return profileOf(me.getUserID());
    }

    /** A stored profile picture, 8 pixels wide, at the address an upload leaves on the profile. */
    private String picture() {
        try {
            // An 8x8 PNG; the header test checks that width after Picasso decodes it. A file: URI
            // is served by Picasso's file handler, not by the downloader that JobTestBase makes
            // fail on every fetch.
            File file = tmp.newFile("al.png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            // Wrapped unchecked so meWithFriends needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String title(MainActivity activity) {
        // Throws NullPointerException if the activity has set no title.
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static TextView header(MainActivity activity, int id) {
        // Searches from the root of the window that holds the navigation view, so the lookup
        // reaches the inflated drawer header views.
        return (TextView) activity.findViewById(R.id.nav_view).getRootView().findViewById(id);
    }

    @Test
    public void drawerHeaderShowsMeAndOpensMyProfileAndFriends() throws Exception {
        MainActivity main = startMain(meWithFriends());
        assertEquals("Al Ode", header(main, R.id.nav_header_full_name).getText().toString());
        assertEquals("al", header(main, R.id.nav_header_user_name).getText().toString());
        assertEquals("2 Followers", header(main, R.id.nav_header_txt_followers).getText().toString());
        assertEquals("1 Following", header(main, R.id.nav_header_txt_following).getText().toString());
        ImageView image = (ImageView) main.findViewById(R.id.nav_view).getRootView().findViewById(R.id.nav_header_img_profile);
        // The picture loads off the main thread. Each of at most 50 rounds sleeps 20 ms of real
        // time for Picasso's worker, then advances the looper 250 ms to deliver the result. The
        // loop stops as soon as a BitmapDrawable is set, so the real waiting is about one second
        // at most.
        for (int i = 0; i < 50 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            idleFor(250);
        }
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Tapping the name opens my own profile. Tapping either count opens FriendsFragment with
        // type "followers" or "following" and the matching action bar title.
        header(main, R.id.nav_header_full_name).performClick();
        idle();
        assertTrue(shownIn(main) instanceof ProfileFragment);

        header(main, R.id.nav_header_txt_followers).performClick();
        idle();
        Fragment friends = shownIn(main);
        assertTrue(friends instanceof FriendsFragment);
        assertEquals("followers", friends.getArguments().getString("type"));
        assertEquals("Followers", title(main));

        header(main, R.id.nav_header_txt_following).performClick();
        idle();
        assertEquals("following", shownIn(main).getArguments().getString("type"));
        assertEquals("Following", title(main));
    }

    @Test
    public void drawerHeaderIsRefreshedWhenOpenedAfterAFollow() {
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ode");
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        // The header must read zero before the follow, so the later "1 Following" can only come
        // from a refresh when the drawer opens, not from a fresh start.
        assertEquals("0 Following", header(main, R.id.nav_header_txt_following).getText().toString());
        Fragment other = new OthersProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", MainActivity.myProfile);
        args.putString("other_user_id", bo.getUserID());
        other.setArguments(args);
        // Opens bo's profile under MainActivity's own tag, with the static MainActivity.myProfile
        // as the viewer, then follows him with the profile's follow button.
        Utils.showFragment(other, MainActivity.TAG_OTHER_PROFILE, main);
        idle();
        main.findViewById(R.id.profile_btn_follow).performClick();
        idle();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        assertEquals("1 Following", header(main, R.id.nav_header_txt_following).getText().toString());
    }

    @Test
    public void everyDrawerItemOpensItsScreenWithItsTitle() {
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        // items, screens and titles are parallel arrays: tapping items[i] must show screens[i]
        // with title titles[i]. A new drawer item needs an entry at the same index in all three.
        int[] items = {R.id.nav_profile, R.id.nav_saved_posts, R.id.nav_tools, R.id.nav_notification, R.id.nav_chat,
                R.id.nav_news, R.id.nav_settings, R.id.nav_feedback, R.id.nav_arbitrage, R.id.nav_price_alerts, R.id.nav_home};
        Class<?>[] screens = {ProfileFragment.class, SavedPostsFragment.class, ToolsFragment.class,
                NotificationFragment.class, ChatFragment.class, NewsFragment.class, SettingsFragment.class,
                FeedbackFragment.class, ArbitrageTradingFragment.class, PriceAlertFragment.class, NewsFeedFragment.class};
        String[] titles = {"My Profile", "Saved posts", "Tools", "Notifications", "Chat", "News", "Settings",
                "Feedback", "Arbitrage", "Price alerts", "Home"};
        for (int i = 0; i < items.length; i++) {
            tapDrawerItem(main, items[i]);
            assertEquals(titles[i], screens[i], shownIn(main).getClass());
            assertEquals(titles[i], title(main));
        }
    }

    @Test
    public void reselectingTheShownItemAddsNoSecondCopy() {
        // Tapping the item already shown must push no back stack entry and must keep the identical
        // fragment instance in the frame.
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        tapDrawerItem(main, R.id.nav_tools);
        Fragment tools = shownIn(main);
        int depth = main.getFragmentManager().getBackStackEntryCount();
        tapDrawerItem(main, R.id.nav_tools);
        assertEquals(depth, main.getFragmentManager().getBackStackEntryCount());
        assertTrue(tools == shownIn(main));
    }

    @Test
    public void backReturnsToHomeWithItsTitleThenLeaves() {
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        tapDrawerItem(main, R.id.nav_notification);
        tapDrawerItem(main, R.id.nav_settings);
        // The stack unwinds in reverse: Settings, then Notifications, then Home. Back on Home
        // finishes the activity instead of emptying the frame.
        main.onBackPressed();
        assertTrue(shownIn(main) instanceof NotificationFragment);
        assertEquals("Notifications", title(main));
        main.onBackPressed();
        assertTrue(shownIn(main) instanceof NewsFeedFragment);
        assertEquals("Home", title(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backShowsTheTitleAndIndexOfEachScreenReturnedTo() {
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        // Watch list comes from the options menu, not the drawer, so it sits on the stack between
        // Home and the ten drawer screens.
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        int[] items = {R.id.nav_profile, R.id.nav_saved_posts, R.id.nav_tools, R.id.nav_settings, R.id.nav_feedback,
                R.id.nav_chat, R.id.nav_news, R.id.nav_arbitrage, R.id.nav_price_alerts, R.id.nav_notification};
        for (int item : items) {
            tapDrawerItem(main, item);
        }
        // Eleven backs undo eleven pushes. The first back leaves Notifications for Price alerts,
        // and so on down to My Profile, then Watch list, then Home.
        String[] titles = {"Price alerts", "Arbitrage", "News", "Chat", "Feedback", "Settings", "Tools", "Saved posts",
                "My Profile", "Watch list", "Home"};
        // Parallel to titles: the navItemIndex MainActivity must restore for each screen returned
        // to. Watch list and Home both expect 0.
        int[] indices = {10, 9, 6, 5, 8, 7, 3, 2, 1, 0, 0};
        for (int i = 0; i < titles.length; i++) {
            main.onBackPressed();
            idle();
            assertEquals(titles[i], title(main));
            assertEquals(titles[i], indices[i], MainActivity.navItemIndex);
        }
    }

    @Test
    public void logoutSignsOutAndOpensLogin() {
        MainActivity main = startMain(signUp("al@example.com", "al", "Al Ode"));
        tapDrawerItem(main, R.id.nav_logout);
        // Logout starts LoginActivity, finishes MainActivity and leaves FirebaseAuth with no
        // current user.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void configValuesReachUtilsAndFollowChanges() {
        // Written before MainActivity starts, so its start must copy 7, 3 and 4 into the Utils
        // statics.
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfAds").setValue(7L);
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfSpam").setValue(3L);
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfChatMessages").setValue(4L);
        idle();
        startMain(signUp("al@example.com", "al", "Al Ode"));
        assertEquals(7, Utils.NUMBER_OF_ADS);
        assertEquals(3, Utils.NUMBER_OF_SPAM);
        assertEquals(4, Utils.NUMBER_OF_MESSAGES_BEFORE_DELETE);
        // A change while the activity runs leaves Utils at 3; only the next MainActivity start
        // reads the new 2.
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfSpam").setValue(2L);
        idle();
        assertEquals(3, Utils.NUMBER_OF_SPAM);
        // The current user is al, whom signUp signed in; his profile is read back from the
        // database.
        startMain(profileOf(FirebaseAuth.getInstance().getCurrentUser().getUid()));
        assertEquals(2, Utils.NUMBER_OF_SPAM);
    }

    /** Issue 21, finds 3 and 30: a new intent without extras shows the feed; a tweet push without my profile opens nothing. */
    @Test
    public void newIntentWithoutExtrasOrProfileDoesNotCrash() {
        // Unlike startMain, this intent carries no user_profile extra, so MainActivity starts
        // without a profile from its intent.
        android.content.Intent plain = new android.content.Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, plain).setup();
        idle();
        tapDrawerItem(main.get(), R.id.nav_tools);
        // A plain new intent brings the frame back from Tools to the feed.
        main.newIntent(plain);
        idle();
        assertTrue(shownIn(main.get()) instanceof NewsFeedFragment);
        // An intent with only type LIKE and no profile must leave the feed shown rather than open
        // another screen or throw.
        main.newIntent(new android.content.Intent(plain).putExtra("type", "LIKE"));
        idle();
        assertTrue(shownIn(main.get()) instanceof NewsFeedFragment);
    }
}
