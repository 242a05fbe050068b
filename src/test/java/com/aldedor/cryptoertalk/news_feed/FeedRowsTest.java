/*
 * Robolectric tests of single feed rows and their actions: a recycled row rebound to another
 * tweet, taps on rows whose author has no stored profile or that are retweets, and a report past
 * the threshold followed by a retweet. Data is seeded with the base class's helpers before
 * MainActivity starts for the signed-in user.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.google.firebase.database.FirebaseDatabase;
import com.like.LikeButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3 feed rows and tweet actions, issue 24. */
public class FeedRowsTest extends TweetJobsBase {

    @Test
    public void aRecycledRowShowsOnlyItsOwnImagesLikeAndCounts() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        // "four" has four images, liked by Ann and disliked by Bob; "two", posted later and so
        // shown first, has two images and one like, by Bob.
        String four = post(bob, "four", me);
        withImages(four, "file:///a.jpg", "file:///b.jpg", "file:///c.jpg", "file:///d.jpg");
        Tweets t = tweetOf(four);
        t.getTweetOriginal().setLikesProfileIDsList(list(me.getUserID()));
        t.getTweetOriginal().setNumberOfLikes(1);
        t.getTweetOriginal().setUnLikesPreofilesIDsList(list(bob.getUserID()));
        t.getTweetOriginal().setNumberOfDisLikes(1);
        Injection.provideAddTweetsRepo().updateTweet(t);
        String two = post(bob, "two", me);
        withImages(two, "file:///e.jpg", "file:///f.jpg");
        t = tweetOf(two);
        t.getTweetOriginal().setLikesProfileIDsList(list(bob.getUserID()));
        t.getTweetOriginal().setNumberOfLikes(1);
        Injection.provideAddTweetsRepo().updateTweet(t);
        idle();
        RecyclerView list = feedList(startMain(profileOf(me.getUserID())));

        // The holder of "four" at row 1 is rebound to position 0, so every value it shows must
        // come from "two": two image children, the like button off because Ann has not liked
        // "two", a like count of "1" and an empty dislike counter since "two" has no dislikes.
        RecyclerView.ViewHolder h = row(list, 1);
        list.getAdapter().bindViewHolder(h, 0);
        assertEquals("two", text(h, R.id.adapter_my_tweets_content));
        assertEquals(2, ((ViewGroup) h.itemView.findViewById(R.id.adapter_my_tweets_relative_images)).getChildCount());
        assertFalse(((LikeButton) h.itemView.findViewById(R.id.adapter_tweets_ib_like)).isLiked());
        assertEquals("1", text(h, R.id.adapter_tweets_tv_like_counter));
        assertEquals("", text(h, R.id.adapter_tweets_tv_unlike_counter));
    }

    @Test
    public void rowsOfAnAuthorWithoutProfileTakeAvatarAndRetweetLikeTaps() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        String id = post(bob, "orphan", me);
        // Ann's timeline is set to the retweet then the original, so row 0 is Cy's retweet and row
        // 1 Bob's tweet, whose profile is deleted from the database next.
        String rt = retweet(id, cy);
        repo.UpdateTimeLineTweets(list(rt, id), me.getUserID(), new Rec<>());
        FirebaseDatabase.getInstance().getReference().child("profiles").child(bob.getUserID()).removeValue();
        idle();
        MainActivity main = startMain(profileOf(me.getUserID()));
        RecyclerView list = feedList(main);

        // With no profile for the author, an avatar tap must leave the news feed shown.
        tap(row(list, 1), R.id.adapter_img_profile);
        assertTrue(shownIn(main) instanceof NewsFeedFragment);
        tap(row(list, 0), R.id.adapter_tweets_ib_like);
        // Liking the retweet row counts on the retweet itself, not on the original.
        assertEquals(1, tweetOf(rt).getNumberOfLikes());
    }

    @Test
    public void aReportPastTheThresholdCountsTheAuthorsFollowersSoALaterRetweetFinishes() {
        // A threshold argument of 1 puts a single report past the threshold.
        config(5, 1);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        follow(me, bob);
        follow(cy, bob);
        follow(cy, me);
        post(bob, "fine", me);
        // "spam" is newer and in Bob's, Ann's and Cy's timelines, so it is row 0; after the report
        // the list is read again and its new row 0 is retweeted, which must end with the toast and
        // a hidden spinner.
        post(bob, "spam", bob, me, cy);
        MainActivity main = startMain(profileOf(me.getUserID()));

        menu(row(feedList(main), 0), R.id.time_line_tweet_action_spam);
        tap(row(feedList(main), 0), R.id.adapter_tweets_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.newFeed_progressbar).getVisibility());
    }
}
