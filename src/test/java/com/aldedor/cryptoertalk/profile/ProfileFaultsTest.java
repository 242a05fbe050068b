/*
 * Tests the own-profile and other-profile screens under faults, using the sign-up, posting,
 * following and lookup helpers of PeopleJobsBase. Some tests create one view holder and bind it to
 * several positions, checking that likes, images and counters of the earlier tweet do not leak
 * into the next. Others build a ProfilePresenter or OtherProfilePresenter around the shown
 * fragment with an Offline store whose failingLookup and failSave fields choose which call fails.
 * They then check the error toast and that a retry succeeds. The rest seed storage directly to
 * check paging past an unreadable tweet, tweets without an original, and leaving a profile before
 * it loads.
 */
package com.aldedor.cryptoertalk.profile;

import android.app.Fragment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataRepository;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OtherProfilePresenter;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.like.LikeButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17 and J19 faults: my tweet rows when a holder is bound again, a failed page, leaving a profile early. */
public class ProfileFaultsTest extends PeopleJobsBase {

    /**
     * Re-reads the stored profile so the activity starts with the tweets posted so far, then opens
     * the own-profile screen.
     */
    private RecyclerView openMyProfile(UserProfile me) {
        main = startMain(profileOf(me.getUserID()));
        tapDrawerItem(main, R.id.nav_profile);
        return shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
    }

    private static boolean liked(View row) {
        return ((LikeButton) row.findViewById(R.id.adapter_tweets_ib_like)).isLiked();
    }

    /** One holder shows a liked three-image tweet, then a tweet only Bo likes, then a quiet one. */
    @Test
    public void aHolderBoundToAnotherTweetDropsTheLikeImagesAndCounts() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        post(me, "quiet");
        Tweets plain = tweetOf(post(me, "plain"));
        plain.getTweetOriginal().setLikesProfileIDsList(Collections.singletonList(bo.getUserID()));
        plain.getTweetOriginal().setNumberOfLikes(1);
        Injection.provideAddTweetsRepo().updateTweet(plain);
        Tweets pics = tweetOf(post(me, "pics"));
        pics.getTweetOriginal().setContainsMedia(true);
        pics.getTweetOriginal().setImagesPath(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png"));
        Injection.provideAddTweetsRepo().updateTweet(pics);
        idle();
        RecyclerView list = openMyProfile(me);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is created and bound by hand to successive positions, as recycling would
        // reuse it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        View row = holder.itemView;
        ViewGroup more = row.findViewById(R.id.adapter_my_tweets_relative_images);

        adapter.bindViewHolder(holder, 0);
        row.findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        assertTrue(liked(row));
        assertEquals(3, more.getChildCount());
        // Plain is liked only by Bo, so my heart must go off and the three image views added for
        // pics must be removed and their container hidden.
        adapter.bindViewHolder(holder, 1);
        assertEquals("plain", text(row, R.id.adapter_my_tweets_content));
        assertFalse(liked(row));
        assertEquals(0, more.getChildCount());
        assertEquals(View.GONE, more.getVisibility());
        // Quiet has no likes, so the counter must not keep the 1 shown for plain.
        adapter.bindViewHolder(holder, 2);
        assertEquals("", text(row, R.id.adapter_tweets_tv_like_counter));
    }

    /** The retweet the retweet button posts. */
    private static Tweets retweet(String key, UserProfile by) {
        Tweets retweet = new Tweets();
        retweet.setRetweetd(true);
        retweet.setTweetOriginalID(key);
        retweet.setCreationTime(ServerValue.TIMESTAMP);
        retweet.setTweetOriginal(tweetOf(key).getTweetOriginal());
        retweet.setRetweetedUserID(by.getUserID());
        return retweet;
    }

    /** Bo, my follower, cannot be read while I post; then my own lookup fails as a page loads; then a save fails. */
    @Test
    public void failedLookupsAndSavesShowTheirErrorAndLetMeRetry() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        follow(bo, me);
        String key = post(me, "hello");
        RecyclerView list = openMyProfile(me);
        ProfileFragment screen = (ProfileFragment) shownIn(main);
        Offline store = new Offline();
        // Built with the real tweet repository and the Offline store, so failures come only from
        // the lookups and saves the test sets.
        ProfilePresenter presenter = new ProfilePresenter(screen, Injection.provideAddTweetsRepo(), store);
        presenter.start(profileOf(me.getUserID()));

        // Value 1 makes the follower lookup fail during the retweet, which must toast Bo's ID and
        // hide the progress bar.
        store.failingLookup = 1;
        presenter.insertNewTweet(retweet(key, me));
        idle();
        assertEquals("no " + bo.getUserID(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.profile_progressbar).getVisibility());
        // me, the two authors, then the retweeter
        store.failingLookup = 4;
        screen.onTweetsAddedSuccessfully();
        idle();
        assertEquals("no " + me.getUserID(), ShadowToast.getTextOfLatestToast());

        store.failSave = true;
        // A retry after the failed save must store the key exactly once in my saved posts.
        presenter.saveTweet(tweetOf(key));
        idle();
        assertEquals("offline", ShadowToast.getTextOfLatestToast());
        presenter.saveTweet(tweetOf(key));
        idle();
        assertEquals(Collections.singletonList(key), profileOf(me.getUserID()).getSavedPosts());
    }

    /** Bo and Cy follow me; Bo cannot be read while my first retweet from Bo's profile is posted. */
    @Test
    public void aPostAfterAFailedOneFromAnotherProfileSucceeds() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        follow(bo, me);
        follow(signUp("cy@example.com", "cy", "Cy Smith"), me);
        String key = post(bo, "hi");
        openProfileOf(me, bo);
        Offline store = new Offline();
        OtherProfilePresenter presenter = new OtherProfilePresenter((OthersProfileFragment) shownIn(main), store,
                Injection.provideAddTweetsRepo());
        presenter.start(profileOf(me.getUserID()), bo.getUserID());
        idle();

        store.failingLookup = 1;
        presenter.insertNewTweet(retweet(key, me));
        idle();
        assertEquals("no " + bo.getUserID(), ShadowToast.getTextOfLatestToast());
        presenter.insertNewTweet(retweet(key, me));
        idle();
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    /** Bo's third newest of 22 tweets is deleted; I already have a timeline. */
    @Test
    public void followingAUserWithManyTweetsSomeDeletedStoresMyTimeline() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        post(me, "mine");
        for (int i = 1; i <= 22; i++) {
            post(bo, "bo " + i);
        }
        Injection.provideAddTweetsRepo().deleteTweet(tweetOf(profileOf(bo.getUserID()).getLstOfUserTweets().get(2)));
        idle();
        View screen = openProfileOf(me, bo);
        screen.findViewById(R.id.profile_btn_follow).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.profile_progressbar).getVisibility());
        assertEquals(20, profileOf(me.getUserID()).getTweetsTimeLine().size());
    }

    @Test
    public void myLikeOnARetweetShowsWhenTheRowIsBoundAgain() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        Tweets pics = tweetOf(post(me, "hello"));
        pics.getTweetOriginal().setContainsMedia(true);
        pics.getTweetOriginal().setImagesPath(Arrays.asList("file:///a.png", "file:///b.png"));
        Injection.provideAddTweetsRepo().updateTweet(pics);
        idle();
        row(openMyProfile(me), 0).findViewById(R.id.adapter_tweets_ib_share).performClick();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_header_full_name).performClick();
        idle();
        RecyclerView list = shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.adapter_my_tweets_linear_images).getVisibility());
        holder.itemView.findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();

        assertTrue(liked(row(list, 0)));
        // Position 1 is the original tweet, so the reused holder must hide the retweeted banner.
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.adapter_my_tweets_linear_retweeted).getVisibility());
    }

    @Test
    public void aRetweetByAUserWithNoProfileIsListed() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        String key = post(me, "hello");
        Tweets retweet = retweet(key, me);
        retweet.setRetweetedUserID("no-profile");
        Rec<String> retweets = new Rec<>();
        Injection.provideAddTweetsRepo().inserNewTweet(retweet, retweets);
        idle();
        repo.updateUserTweetsAndTimeLineTweets(Arrays.asList(retweets.items.get(0), key), null, me.getUserID());
        idle();
        assertEquals(Arrays.asList("hello", "hello"), tweetsShown(openMyProfile(me)));
    }

    /** Tweet 7 cannot be read, so the second page fails; scrolling on still loads the third. */
    @Test
    public void aFailedPageLetsTheNextPageLoad() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        String lost = null;
        for (int i = 1; i <= 12; i++) {
            String key = post(me, "tweet " + i);
            lost = i == 7 ? key : lost;
        }
        RecyclerView list = openMyProfile(me);
        final String unreadable = lost;
        // The repository override fails only the unreadable key and reads every other tweet
        // normally.
        new ProfilePresenter((ProfileFragment) shownIn(main), new AddTweetsDataRepository(Injection.provideAddTweetsFirebase()) {
            @Override
            public void getTweetsByID(String tweetID, DisposableObserver<Tweets> observer) {
                if (tweetID.equals(unreadable)) {
                    observer.onError(new Exception("offline"));
                } else {
                    super.getTweetsByID(tweetID, observer);
                }
            }
        }, repo).start(MainActivity.myProfile);

        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(0);
            idleFor(100);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idleFor(100);
        }
        assertTrue(tweetsShown(list).containsAll(Arrays.asList("tweet 2", "tweet 1")));
    }

    /** The stored records of tweets 4 and 1 have no original; my timeline is left empty. */
    @Test
    public void tweetsWithoutAnOriginalAreLeftOutOfThePage() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        for (int i = 1; i <= 5; i++) {
            String key = post(me, "tweet " + i);
            if (i == 1 || i == 4) {
                FirebaseDatabase.getInstance().getReference().child("tweets").child(key).setValue(new Tweets());
            }
        }
        repo.updateUserTweetsAndTimeLineTweets(profileOf(me.getUserID()).getLstOfUserTweets(), null, me.getUserID());
        idle();
        RecyclerView list = openMyProfile(me);
        assertEquals(Arrays.asList("tweet 5", "tweet 3", "tweet 2"), tweetsShown(list));
    }

    @Test
    public void leavingAnotherProfileBeforeItLoadsDoesNotCrash() {
        UserProfile me = signUp("ann@example.com", "ann", "Ann Lee");
        UserProfile bo = signUp("bo@example.com", "bo", "Bo Ray");
        main = startMain(profileOf(me.getUserID()));
        Fragment fragment = showOthersProfile(main, bo.getUserID());
        main.getFragmentManager().executePendingTransactions();
        main.onBackPressed();
        idle();
        assertNull(fragment.getActivity());
    }
}
