/*
 * Robolectric tests that drive the saved-posts screen through the main activity, checking both
 * what the rows show and what is stored afterwards. Each test signs users up, stores tweets, and
 * writes their keys into one user's saved posts. It then opens the screen from the drawer and acts
 * on rows: unsaving, liking, retweeting, tapping the author and rebinding a row. The tests read
 * stored tweets and profiles back to check the result. openSavedPosts sets the shared field main,
 * which later assertions read through shownIn(main), and idle() is run after each asynchronous
 * write so stored data and the list have caught up before they are checked.
 */
package com.aldedor.cryptoertalk.saved_posts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataSource;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.user_data.UserDataRepository;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.PeopleJobsBase;
import com.google.firebase.database.ServerValue;
import com.like.LikeButton;

import io.reactivex.observers.DisposableObserver;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the saved tweets, unsaving them, row actions. */
public class SavedPostsJobsTest extends PeopleJobsBase {

    /**
     * Saves the given keys for me before the activity starts, so the fragment finds them when it
     * first loads, then opens it through the drawer and returns its list.
     */
    private RecyclerView openSavedPosts(UserProfile me, String... keys) {
        repo.updateSavePosts(Arrays.asList(keys), me.getUserID(), new Rec<>());
        // main is shared with the test methods, which read the shown fragment through it; they
        // must call this helper before doing so.
        main = startMain(profileOf(me.getUserID()));
        tapDrawerItem(main, R.id.nav_saved_posts);
        // Fails early if the drawer item opened some other fragment, since the lookup below would
        // then search the wrong view.
        assertTrue(shownIn(main) instanceof SavedPostsFragment);
        return shownIn(main).getView().findViewById(R.id.saved_posts_recycler);
    }

    /** The author's post retweeted by retweeterID, saved by me and shown in my saved posts. */
    private RecyclerView openSavedRetweet(UserProfile me, UserProfile author, String retweeterID) {
        String key = post(author, "bo 1");
        Tweets retweet = new Tweets();
        retweet.setRetweetd(true);
        // The retweet reuses the stored tweet's original content, so the saved row shows the
        // author's text "bo 1".
        retweet.setTweetOriginal(tweetOf(key).getTweetOriginal());
        retweet.setTweetOriginalID(key);
        // ServerValue.TIMESTAMP is Firebase's placeholder that the database replaces with its own
        // time on write.
        retweet.setCreationTime(ServerValue.TIMESTAMP);
        retweet.setRetweetedUserID(retweeterID);
        Rec<String> retweets = new Rec<>();
        // The new key is delivered to the recorder asynchronously; idle() below lets it arrive
        // before items.get(0) is read.
        Injection.provideAddTweetsRepo().inserNewTweet(retweet, retweets);
        idle();
        return openSavedPosts(me, retweets.items.get(0));
    }

    /**
     * Opens the row's menu, then calls the menu's click listener directly with the unsave item,
     * because the shadow popup is never really shown to be tapped. idle() lets the write and the
     * list refresh finish.
     */
    private static void unsave(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.adapter_my_tweets_img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.time_line_tweet_action_unsave));
        idle();
    }

    /**
     * Trace: two keys saved, so "bo 1" and "bo 2" are shown. Unsaving row 0 leaves only "bo 2" and
     * the stored list [second]. Unsaving again empties both the list and the store, which swaps
     * the list for the empty text.
     */
    @Test
    public void savedPostsAreListedAndUnsavingTheLastShowsEmptyState() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        String first = post(bo, "bo 1");
        String second = post(bo, "bo 2");
        RecyclerView list = openSavedPosts(me, first, second);
        // The fragment's view is taken before unsaving, so the empty-state check reads the same
        // screen.
        View screen = shownIn(main).getView();
        assertEquals(Arrays.asList("bo 1", "bo 2"), tweetsShown(list));
        assertEquals("Bo Ray", text(row(list, 0), R.id.adapter_my_tweets_name));

        unsave(list, 0);
        assertEquals(Collections.singletonList("bo 2"), tweetsShown(list));
        assertEquals(Collections.singletonList(second), profileOf(me.getUserID()).getSavedPosts());

        unsave(list, 0);
        List<String> saved = profileOf(me.getUserID()).getSavedPosts();
        // Either a null or an empty saved list is accepted once the last key is removed.
        assertTrue(saved == null || saved.isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saved_posts_txt_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void savedPostRowLikesRetweetsAndOpensTheAuthor() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        // Stores a notification ID for bo, the author who receives the like notification read back
        // below.
        repo.updateNotificationID("player-bo", bo.getUserID(), new Rec<>());
        String key = post(bo, "bo 1");
        RecyclerView list = openSavedPosts(me, key);

        row(list, 0).findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        // The like lands on the original tweet's list of likers, holding only my ID.
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(key).getTweetOriginal().getLikesProfileIDsList());
        Rec<NotificationModel> notes = new Rec<>();
        Injection.provideNotificationRepo().getNotifications(bo.getUserID(), notes);
        idle();
        // The notification ID is the tweet key with "LIKE" appended.
        assertEquals(key + "LIKE", notes.items.get(0).getNotificationID());

        row(list, 0).findViewById(R.id.adapter_tweets_ib_share).performClick();
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        // The retweet is the first entry of my tweet list, and its retweeter field names me.
        String retweet = profileOf(me.getUserID()).getLstOfUserTweets().get(0);
        assertEquals(me.getUserID(), tweetOf(retweet).getRetweetedUserID());

        row(list, 0).findViewById(R.id.adapter_img_profile).performClick();
        idle();
        assertTrue(shownIn(main) instanceof OthersProfileFragment);
        assertEquals("Bo Ray", text(shownIn(main).getView(), R.id.profile_txt_full_name));
    }

    /**
     * Keys are saved in the order: cy's retweet, my retweet, the plain tweet, then a deleted
     * tweet. The deleted one is dropped, giving rows "bo 2", "bo 2", "bo 1". Only the two retweets
     * get a "Retweeted by" line.
     */
    @Test
    public void deletedSavedPostsAreSkippedAndARecycledRowShowsOnlyItsOwnPost() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Day");
        AddTweetsDataSource tweets = Injection.provideAddTweetsRepo();
        Tweets plain = tweetOf(post(bo, "bo 1"));
        // The plain tweet is liked by bo, not by me, so its like button must show unliked for me
        // when a row is rebound to it.
        plain.getTweetOriginal().setNumberOfLikes(1);
        plain.getTweetOriginal().setLikesProfileIDsList(Collections.singletonList(bo.getUserID()));
        tweets.updateTweet(plain);
        String pictured = post(bo, "bo 2");
        Rec<String> retweets = new Rec<>();
        for (UserProfile retweeter : Arrays.asList(cy, me)) {
            Tweets retweet = new Tweets();
            retweet.setRetweetd(true);
            retweet.setTweetOriginal(tweetOf(pictured).getTweetOriginal());
            retweet.setTweetOriginalID(pictured);
            // Each retweet has three image paths, one like by me and two comments, so a recycled
            // row has images, a liked state and a counter to clear.
            retweet.getTweetOriginal().setContainsMedia(true);
            retweet.getTweetOriginal().setImagesPath(Arrays.asList("http://example.com/1.png", "http://example.com/2.png", "http://example.com/3.png"));
            retweet.setCreationTime(ServerValue.TIMESTAMP);
            retweet.setRetweetedUserID(retweeter.getUserID());
            retweet.setNumberOfLikes(1);
            retweet.setLstOfLilkes(Collections.singletonList(me.getUserID()));
            retweet.setNumberOfComments(2);
            tweets.inserNewTweet(retweet, retweets);
        }
        String gone = post(bo, "bo 3");
        tweets.deleteTweet(tweetOf(gone));
        idle();

        RecyclerView list = openSavedPosts(me, retweets.items.get(0), retweets.items.get(1), plain.getTweetOriginal().getTweetsID(), gone);
        assertEquals(Arrays.asList("bo 2", "bo 2", "bo 1"), tweetsShown(list));
        assertEquals(Arrays.asList("Retweeted by Cy Day", "Retweeted by Ann Lee"), shown(list, R.id.adapter_my_tweets_txt_retweeted));
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made outside the list lets the same row view be bound again and again, as
        // recycling would.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        View row = holder.itemView;
        adapter.bindViewHolder(holder, 0);
        // Binding position 0 twice must still leave 3 images, not 6, so each bind replaces the
        // images rather than adding to them.
        adapter.bindViewHolder(holder, 0);
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.adapter_my_tweets_relative_images)).getChildCount());
        assertTrue(((LikeButton) row.findViewById(R.id.adapter_tweets_ib_like)).isLiked());
        // Rebinding to the plain tweet must clear the images, hide the retweet bar, unset the like
        // and blank the comment counter.
        adapter.bindViewHolder(holder, 2);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.adapter_my_tweets_relative_images)).getChildCount());
        assertEquals(View.GONE, row.findViewById(R.id.adapter_my_tweets_linear_retweeted).getVisibility());
        assertFalse(((LikeButton) row.findViewById(R.id.adapter_tweets_ib_like)).isLiked());
        assertEquals("", text(row, R.id.adapter_tweets_tv_comments_counter));

        // Unsaving row 0 three times removes every shown row and brings up the empty text.
        for (int i = 0; i < 3; i++) {
            unsave(list, 0);
        }
        assertEquals(View.VISIBLE, shownIn(main).getView().findViewById(R.id.saved_posts_txt_empty).getVisibility());
    }

    @Test
    public void aSavedPostWhoseAuthorHasNoProfileTakesTheLikeAndIgnoresAuthorTaps() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile nobody = new UserProfile();
        nobody.setUserID("no-profile");
        // The tweet is stored for a user ID that has no profile.
        String key = storeTweet(nobody, "orphan");
        RecyclerView list = openSavedPosts(me, key);
        assertEquals(Collections.singletonList("orphan"), tweetsShown(list));
        row(list, 0).findViewById(R.id.adapter_img_profile).performClick();
        row(list, 0).findViewById(R.id.adapter_my_tweets_name).performClick();
        row(list, 0).findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        // The taps on the avatar and the name leave the saved-posts screen in place, while the
        // like is still stored.
        assertTrue(shownIn(main) instanceof SavedPostsFragment);
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(key).getTweetOriginal().getLikesProfileIDsList());
    }

    @Test
    public void aSavedRetweetByAUserWithNoProfileIsListed() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        // The retweeter ID has no profile, yet the row still lists the original text.
        RecyclerView list = openSavedRetweet(me, bo, "no-profile");
        assertEquals(Collections.singletonList("bo 1"), tweetsShown(list));
    }

    /** The retweeter, then the author, then my own profile cannot be read. */
    @Test
    public void aProfileThatCannotBeReadIsToastedAndStopsTheSpinner() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        UserProfile cy = signUp("cy@example.com", "cy", "Cy Day");
        openSavedRetweet(me, bo, cy.getUserID());
        SavedPostsFragment screen = (SavedPostsFragment) shownIn(main);
        final List<String> unreadable = new ArrayList<>();
        // Wraps the real user repository so that profile reads for IDs in unreadable fail with
        // "offline", while the rest go through.
        SavedPostsPresenter presenter = new SavedPostsPresenter(screen, new UserDataRepository(Injection.provideUserDataFirebaseDataSource()) {
            @Override
            public void checkIsUserHasProfile(String uid, DisposableObserver<UserProfile> observer) {
                if (unreadable.contains(uid)) {
                    observer.onError(new Exception("offline"));
                } else {
                    super.checkIsUserHasProfile(uid, observer);
                }
            }
        }, Injection.provideAddTweetsRepo());
        // The unreadable list grows by one ID each pass: cy, then bo, then me. Each restart must
        // still toast "offline" and hide the spinner.
        for (UserProfile who : Arrays.asList(cy, bo, me)) {
            unreadable.add(who.getUserID());
            // Clears earlier toasts, so the check reads the toast from this pass.
            ShadowToast.reset();
            presenter.start();
            idle();
            assertEquals("offline", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, screen.getView().findViewById(R.id.savedpst_progressbar).getVisibility());
        }
    }

    @Test
    public void twoQuickRetweetsToMyFollowersAreEachReported() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        // cy follows me, so each retweet also has a follower timeline to write.
        follow(signUp("cy@example.com", "cy", "Cy Day"), me);
        RecyclerView list = openSavedPosts(me, post(bo, "bo 1"), post(bo, "bo 2"));
        ShadowToast.reset();
        // Both shares are tapped before idle(), so the two retweets are in flight together, and
        // each must raise its own toast.
        row(list, 0).findViewById(R.id.adapter_tweets_ib_share).performClick();
        row(list, 1).findViewById(R.id.adapter_tweets_ib_share).performClick();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }
}
