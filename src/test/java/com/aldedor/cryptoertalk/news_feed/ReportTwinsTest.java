/*
 * Repeats the report and retweet flows on the other tweet screens: trend, search, another user's
 * profile, Ann's own profile, comments, watch list and saved posts. Fixture methods seed data and
 * fill the shared fields main, spam and fine, which the open and retweet helpers read, so a
 * fixture must run first in each test. One fixture gives Bob and Ann a follower ID with no profile
 * behind it; the other leaves Bob's own tweet list empty, and the empty-follower tests clear Ann's
 * list in the signed-in profile. Each test checks that the flow ends: a final toast, a hidden
 * spinner, or a deleted tweet.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Twins of the report and follower-timeline faults of issues 22 and 24, in the other tweet screens. */
public class ReportTwinsTest extends TweetJobsBase {

    /** Another user's profile, showing that user's own tweets. */
    private RecyclerView openProfileOf(MainActivity main, UserProfile other) {
        // idle lets the profile fragment load before its tweets list is returned.
        showOthersProfile(main, other.getUserID());
        idle();
        return (RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
    }

    @Test
    public void aUserReportingATweetTwiceCountsOnceInProfilesAndComments() {
        // A threshold argument of 2 with one reporter: two reports from Ann on each screen must
        // still leave the tweet stored.
        config(5, 2);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "BTC up", bob, me);
        MainActivity main = startMain(profileOf(me.getUserID()));
        // The comments screen shows the tweet as a header with its own overflow menu, which is
        // reported from here.
        tap(row(feedList(main), 0), R.id.adapter_tweets_ib_comment);
        View menu = shownIn(main).getView().findViewById(R.id.adapter_my_tweets_img_menu);
        menu(menu, R.id.time_line_tweet_action_spam);
        menu(menu, R.id.time_line_tweet_action_spam);
        assertNotNull(tweetOf(id));

        RecyclerView list = openProfileOf(main, bob);
        menu(row(list, 0), R.id.time_line_tweet_action_spam);
        menu(row(list, 0), R.id.time_line_tweet_action_spam);
        assertNotNull(tweetOf(id));
    }

    /**
     * Set by the fixtures and read by the helpers below.
     */
    private MainActivity main;
    private String spam, fine;

    /**
     * Bob (followed by Ann, Cy and a user without profile) posts "BTC spam" and "BTC fine", both also in
     * Ann's watch list; Ann (followed by Cy and the user without profile) is signed in.
     */
    private UserProfile authorWithMoreFollowersThanMe() {
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        follow(me, bob);
        follow(cy, bob);
        follow(cy, me);
        // The ID "gone" is never created with user(), so these follower lists hold an ID with no
        // profile.
        repo.updateFollowers(list(me.getUserID(), cy.getUserID(), "gone"), bob.getUserID(), new Rec<>());
        repo.updateFollowers(list(cy.getUserID(), "gone"), me.getUserID(), new Rec<>());
        // "spam" is posted after "fine", so it is newer; both go to the timelines of Bob, Ann and
        // Cy.
        fine = post(bob, "BTC fine #moon", bob, me, cy);
        spam = post(bob, "BTC spam #moon", bob, me, cy);
        Tweets t = tweetOf(spam);
        // A comment on "spam" gives the comments screen a row 0 to retweet from;
        // ServerValue.TIMESTAMP is a placeholder the database fills with its own time.
        Comment comment = new Comment();
        comment.setCommentContent("looks right");
        comment.setCommentProfileID(cy.getUserID());
        comment.setCommentProfileName("Cy Ode");
        comment.setCreationTime(ServerValue.TIMESTAMP);
        t.getTweetOriginal().setLstOfComments(Collections.singletonList(comment));
        Injection.provideAddTweetsRepo().updateTweet(t);
        repo.updateWatchListTweets(list(spam, fine), me.getUserID(), new Rec<>());
        idle();
        // The activity starts only after all writes, so it loads the seeded data.
        main = startMain(profileOf(me.getUserID()));
        return bob;
    }

    private static RecyclerView.ViewHolder rowOf(RecyclerView list, String text) {
        // The text must be on screen; otherwise indexOf yields -1, which is passed on to row.
        return row(list, rows(list).indexOf(text));
    }

    /** Reports "BTC spam" past the threshold, then retweets "BTC fine". */
    private void reportThenRetweet(RecyclerView list) {
        // The holder of "fine" is taken before the report changes the list.
        RecyclerView.ViewHolder kept = rowOf(list, "BTC fine #moon");
        menu(rowOf(list, "BTC spam #moon"), R.id.time_line_tweet_action_spam);
        tap(kept, R.id.adapter_tweets_ib_share);
    }

    /** The trend screen of #moon, holding both of Bob's tweets. */
    private RecyclerView openTrend() {
        TrendsTweetsFragment trend = new TrendsTweetsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", MainActivity.myProfile);
        // The trend is built directly, with a new "moon" hashtag holding both tweets, and shown
        // under the tag "search".
        args.putString("hashTag_ID", hashTag("moon", spam, fine));
        args.putString("hashTag_title", "moon");
        trend.setArguments(args);
        Utils.showFragment(trend, "search", main);
        idle();
        return (RecyclerView) trend.getView().findViewById(R.id.timeline_recycler_tweets);
    }

    /** The search screen, opened from the feed, searching "BTC". */
    private RecyclerView openSearch() {
        // The feed's search box opens the search screen; typing "BTC" matches both of Bob's
        // tweets.
        shownIn(main).getView().findViewById(R.id.news_feed_edit_search).performClick();
        idle();
        ((EditText) shownIn(main).getView().findViewById(R.id.search_tweet_edit_search)).setText("BTC");
        idle();
        return (RecyclerView) shownIn(main).getView().findViewById(R.id.search_recycler_tweets);
    }

    private void assertSpinnerGone(int id) {
        // The ID is looked up in whichever fragment is shown now.
        assertEquals(View.GONE, shownIn(main).getView().findViewById(id).getVisibility());
    }

    @Test
    public void aReportPastTheThresholdLetsALaterTrendRetweetFinish() {
        authorWithMoreFollowersThanMe();
        reportThenRetweet(openTrend());
        assertSpinnerGone(R.id.newFeed_progressbar);
    }

    @Test
    public void aReportPastTheThresholdLetsALaterSearchRetweetFinish() {
        authorWithMoreFollowersThanMe();
        reportThenRetweet(openSearch());
        assertSpinnerGone(R.id.search_tweet_progressbar);
    }

    @Test
    public void aReportPastTheThresholdLetsALaterProfileRetweetFinish() {
        UserProfile bob = authorWithMoreFollowersThanMe();
        reportThenRetweet(openProfileOf(main, bob));
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportPastTheThresholdLetsALaterCommentRetweetFinish() {
        authorWithMoreFollowersThanMe();
        tap(rowOf(feedList(main), "BTC spam #moon"), R.id.adapter_tweets_ib_comment);
        View v = shownIn(main).getView();
        RecyclerView.ViewHolder h = row((RecyclerView) v.findViewById(R.id.comments_recycler), 0);
        // The report goes through the comments header's menu, then the retweet starts from Cy's
        // comment row.
        menu(v.findViewById(R.id.adapter_my_tweets_img_menu), R.id.time_line_tweet_action_spam);
        tap(h, R.id.adapter_comment_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    /** Bob's tweet is in Ann's timeline but his own timeline is empty, so it is stored as missing. */
    private UserProfile authorWithoutTimeline() {
        // With a threshold argument of 1, a single report reaches the threshold and the tweet is
        // expected to be deleted.
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        spam = post(bob, "BTC spam #moon", me);
        main = startMain(profileOf(me.getUserID()));
        return bob;
    }

    @Test
    public void aReportAtTheThresholdTakesTheAuthorsMissingTimelineAsEmptyOnTheFeed() {
        authorWithoutTimeline();
        menu(rowOf(feedList(main), "BTC spam #moon"), R.id.time_line_tweet_action_spam);
        assertEquals(null, tweetOf(spam));
        assertEquals("Tweet reported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportAtTheThresholdTakesTheAuthorsMissingTimelineAsEmptyInComments() {
        authorWithoutTimeline();
        tap(row(feedList(main), 0), R.id.adapter_tweets_ib_comment);
        menu(shownIn(main).getView().findViewById(R.id.adapter_my_tweets_img_menu), R.id.time_line_tweet_action_spam);
        assertEquals(null, tweetOf(spam));
        assertEquals("Tweet reported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReportAtTheThresholdTakesTheAuthorsMissingTimelineAsEmptyOnAProfile() {
        UserProfile bob = authorWithoutTimeline();
        menu(row(openProfileOf(main, bob), 0), R.id.time_line_tweet_action_spam);
        assertEquals(null, tweetOf(spam));
        assertEquals("Tweet reported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFollowerWithoutProfileLetsAFeedReportAndRetweetFinish() {
        authorWithMoreFollowersThanMe();
        reportThenRetweet(feedList(main));
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    private RecyclerView openWatchList() {
        // The watch list opens from the options menu; the fixture put both tweets there.
        shadowOf(main).clickMenuItem(R.id.action_watch_list);
        idle();
        return (RecyclerView) shownIn(main).getView().findViewById(R.id.timeline_recycler_tweets);
    }

    @Test
    public void aFollowerWithoutProfileLetsAWatchListRetweetFinish() {
        authorWithMoreFollowersThanMe();
        tap(rowOf(openWatchList(), "BTC fine #moon"), R.id.adapter_tweets_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFollowerWithoutProfileLetsAWatchListReportRun() {
        authorWithMoreFollowersThanMe();
        menu(rowOf(openWatchList(), "BTC spam #moon"), R.id.time_line_tweet_action_spam);
        assertEquals(null, tweetOf(spam));
    }

    @Test
    public void aFollowerWithoutProfileLetsAMyProfileRetweetFinish() {
        authorWithMoreFollowersThanMe();
        // Ann posts her own tweet, the one row her profile shows.
        post(MainActivity.myProfile, "BTC mine");
        tapDrawerItem(main, R.id.nav_profile);
        tap(row((RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler), 0), R.id.adapter_tweets_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    /** Ann's followers were all taken off her list in this session (the followers screen does so). */
    private void withEmptyFollowerList() {
        authorWithMoreFollowersThanMe();
        // Only the signed-in profile object changes; the followers stored by the fixture remain.
        MainActivity.myProfile.setLstOfFollowers(new ArrayList<String>());
    }

    private void retweetFine(RecyclerView list) {
        tap(rowOf(list, "BTC fine #moon"), R.id.adapter_tweets_ib_share);
    }

    @Test
    public void aFeedRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        retweetFine(feedList(main));
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrendRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        retweetFine(openTrend());
        assertSpinnerGone(R.id.newFeed_progressbar);
    }

    @Test
    public void aSearchRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        retweetFine(openSearch());
        assertSpinnerGone(R.id.search_tweet_progressbar);
    }

    @Test
    public void aWatchListRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        retweetFine(openWatchList());
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        // The author's profile is found through the stored tweet's user ID, since this fixture
        // returns nothing.
        retweetFine(openProfileOf(main, profileOf(tweetOf(fine).getTweetOriginal().getUserID())));
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMyProfileRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        // Ann's tweet uses the same text so retweetFine finds it on her own profile.
        post(MainActivity.myProfile, "BTC fine #moon");
        tapDrawerItem(main, R.id.nav_profile);
        retweetFine((RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler));
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentRetweetWithAnEmptyFollowerListFinishes() {
        withEmptyFollowerList();
        tap(rowOf(feedList(main), "BTC spam #moon"), R.id.adapter_tweets_ib_comment);
        // Row 0 of the comments list is Cy's comment on "spam".
        tap(row((RecyclerView) shownIn(main).getView().findViewById(R.id.comments_recycler), 0), R.id.adapter_comment_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    /** Saved posts from the drawer, with "BTC fine" saved. */
    private RecyclerView openSavedFine() {
        // "fine" is saved for Ann before the saved-posts screen opens, so it has a row.
        repo.updateSavePosts(Collections.singletonList(fine), MainActivity.myProfile.getUserID(), new Rec<>());
        tapDrawerItem(main, R.id.nav_saved_posts);
        return (RecyclerView) shownIn(main).getView().findViewById(R.id.saved_posts_recycler);
    }

    @Test
    public void aFollowerWithoutProfileLetsASavedPostRetweetFinish() {
        authorWithMoreFollowersThanMe();
        retweetFine(openSavedFine());
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }
}
