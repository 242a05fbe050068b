/*
 * Drives the comments screen from the feed. Each test stores users and tweets, starts MainActivity
 * for the viewer, taps the comment button of the first feed row and then works the
 * CommentsFragment's views. After the taps, each test checks both what the screen shows and what
 * is stored, reading records back through the repositories. Clicks are followed by idle() so
 * Firebase and Rx callbacks waiting on the main looper run before the asserts. Comments that a
 * test needs are written with updateTweet before the screen opens, so they are in the record the
 * screen loads. One test builds a second presenter over the shown screen with a repository whose
 * hashtag lookup fails.
 */
package com.aldedor.cryptoertalk.comments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.AddTweetsDataRepository;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.aldedor.cryptoertalk.news_feed.TweetJobsBase;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import io.reactivex.observers.DisposableObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the comments screen opened from a feed row, and the faults of its presenter (issue 8). */
public class CommentsJobsTest extends TweetJobsBase {

    /**
     * Set by openComments. The navigation checks read the shown fragment through it, so
     * openComments must run before them.
     */
    private MainActivity main;

    /** The comments screen of the first feed row, opened by its comment button. */
    private CommentsFragment openComments(UserProfile me) {
        // The profile is read back from the store so the activity gets what earlier writes added,
        // rather than the object returned when the user was made.
        main = startMain(profileOf(me.getUserID()));
        // Row 0 is the tweet posted last. In the menu test, "older" is posted first, yet the
        // content checked on the screen is the second tweet's.
        tap(row(feedList(main), 0), R.id.adapter_tweets_ib_comment);
        // The cast throws if the comment button shows any other fragment, failing the test at this
        // step.
        return (CommentsFragment) shownIn(main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsScreenShowsTheTweetAddsACommentAndLikesIt() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "chart below", me);
        // With two image addresses, both the image row and the image block are made visible. Only
        // visibility is checked, since pictures at these addresses are not loaded.
        withImages(id, "file:///a.jpg", "file:///b.jpg");
        View v = openComments(me).getView();
        assertEquals("chart below", text(v, R.id.adapter_my_tweets_content));
        assertEquals("Bob Ray", text(v, R.id.adapter_my_tweets_name));
        assertEquals(View.VISIBLE, v.findViewById(R.id.adapter_my_tweets_linear_images).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.adapter_my_tweets_relative_images).getVisibility());

        ((TextView) v.findViewById(R.id.comments_edit_add_comment)).setText("agreed");
        v.findViewById(R.id.comments_add_comment_go).performClick();
        idle();
        assertEquals("Comment added", ShadowToast.getTextOfLatestToast());
        // The counter goes from no comments to one, and the new comment is both listed on the
        // screen and stored on the tweet's original.
        assertEquals("1", text(v, R.id.adapter_tweets_tv_comments_counter));
        RecyclerView comments = (RecyclerView) v.findViewById(R.id.comments_recycler);
        assertEquals("Ann Lee", text(row(comments, 0), R.id.adapter_comments_txt_name));
        assertEquals("agreed", tweetOf(id).getTweetOriginal().getLstOfComments().get(0).getCommentContent());
        // The notification goes to the tweet's author, bob, not the commenter, and its id is the
        // tweet key followed by "COMMENT".
        assertEquals(id + "COMMENT", notificationsOf(bob.getUserID()).get(0).getNotificationID());

        v.findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        assertEquals("1", text(v, R.id.adapter_tweets_tv_like_counter));
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(id).getTweetOriginal().getLikesProfileIDsList());
        // A second tap on like undoes the first: the counter and the stored number of likes both
        // return to 0.
        v.findViewById(R.id.adapter_tweets_ib_like).performClick();
        idle();
        assertEquals("0", text(v, R.id.adapter_tweets_tv_like_counter));
        assertEquals(0, tweetOf(id).getTweetOriginal().getNumberOfLikes());
    }

    @Test
    public void commentRowsAreLikedDislikedAndRetweetedNamingMeAsRetweeter() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        String id = post(bob, "chart below", me);
        Tweets t = tweetOf(id);
        Comment comment = new Comment();
        comment.setCommentContent("looks right");
        comment.setCommentProfileID(cy.getUserID());
        comment.setCommentProfileName("Cy Ode");
        comment.setCreationTime(ServerValue.TIMESTAMP);
        // Seeding the comment before the screen opens puts one row in the comments list as soon as
        // it binds.
        t.getTweetOriginal().setLstOfComments(Collections.singletonList(comment));
        Injection.provideAddTweetsRepo().updateTweet(t);
        idle();
        RecyclerView comments = (RecyclerView) openComments(me).getView().findViewById(R.id.comments_recycler);
        RecyclerView.ViewHolder h = row(comments, 0);

        tap(h, R.id.adapter_comment_ib_like);
        assertEquals("1", text(h, R.id.adapter_comment_tv_like_counter1));
        assertEquals(Collections.singletonList(me.getUserID()), tweetOf(id).getTweetOriginal().getLstOfComments().get(0).getListOfLikes());
        // Disliking moves me from the likes to the dislikes. An emptied likes list may be stored
        // as nothing, so both null and empty are accepted.
        tap(h, R.id.adapter_comment_ib_unlike);
        Comment stored = tweetOf(id).getTweetOriginal().getLstOfComments().get(0);
        assertEquals(Collections.singletonList(me.getUserID()), stored.getListOfDisLikes());
        assertTrue(stored.getListOfLikes() == null || stored.getListOfLikes().isEmpty());

        // Retweeting a comment makes a new tweet whose content is the comment's text and whose
        // retweeter is me. Its key becomes the first entry of my tweets.
        tap(h, R.id.adapter_comment_ib_share);
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
        Tweets retweet = tweetOf(profileOf(me.getUserID()).getLstOfUserTweets().get(0));
        assertTrue(retweet.isRetweetd());
        assertEquals("looks right", retweet.getTweetOriginal().getTweetsContent());
        assertEquals(me.getUserID(), retweet.getRetweetedUserID());
        // A fresh MainActivity built from the stored profile shows the retweet at the top,
        // labelled with my full name.
        MainActivity again = startMain(profileOf(me.getUserID()));
        assertEquals("Retweeted by Ann Lee", text(row(feedList(again), 0), R.id.adapter_my_tweets_txt_retweeted));
    }

    @Test
    public void commentsScreenTapsAndMenuOpenProfilesTrendShareSaveAndReport() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        String kept = post(bob, "older", me);
        // "@cy" matches a stored user name and "@nobody" matches none, so the two mention taps
        // take different paths.
        String id = post(bob, "ask @cy or @nobody about #btc", me);
        String trendID = hashTag("BTC", id);
        CommentsFragment screen = openComments(me);
        View v = screen.getView();
        TextView content = (TextView) v.findViewById(R.id.adapter_my_tweets_content);

        clickTag(content, "@nobody");
        // An unknown mention opens nothing. The same fragment instance is still shown, which is
        // compared with ==.
        assertTrue(shownIn(main) == screen);
        clickTag(content, "@cy");
        assertEquals(cy.getUserID(), shownIn(main).getArguments().getString("other_user_id"));
        clickTag(content, "#btc");
        assertTrue(shownIn(main) instanceof TrendsTweetsFragment);
        // The tag is typed as "#btc" but the trend was stored as "BTC". The trend screen still
        // gets that trend's id, so the lookup does not depend on letter case.
        assertEquals(trendID, shownIn(main).getArguments().getString("hashTag_ID"));
        v.findViewById(R.id.adapter_img_profile).performClick();
        idle();
        assertTrue(shownIn(main) instanceof OthersProfileFragment);
        assertEquals(bob.getUserID(), shownIn(main).getArguments().getString("other_user_id"));

        View menu = v.findViewById(R.id.adapter_my_tweets_img_menu);
        menu(menu, R.id.time_line_tweet_action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        // The shared text is the author's full name, " (@", the user name, ")", a line break and
        // the tweet content.
        assertEquals("Bob Ray (@bob)\nask @cy or @nobody about #btc", share.getStringExtra(Intent.EXTRA_TEXT));
        menu(menu, R.id.time_line_tweet_action_save);
        assertEquals("Tweet saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(id), profileOf(me.getUserID()).getSavedPosts());
        menu(menu, R.id.time_line_tweet_action_spam);
        assertEquals("Tweet reported", ShadowToast.getTextOfLatestToast());
        // Reporting takes the tweet off my timeline, leaving only the one posted first.
        assertEquals(Collections.singletonList(kept), profileOf(me.getUserID()).getTweetsTimeLine());
    }

    @Test
    public void twoQuickCommentRetweetsToMyFollowerAreEachReported() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile cy = user("cy", "Cy Ode");
        follow(cy, me);
        Tweets t = tweetOf(post(user("bob", "Bob Ray"), "chart below", me));
        Comment first = new Comment();
        first.setCommentContent("up");
        first.setCommentProfileID(cy.getUserID());
        first.setCreationTime(ServerValue.TIMESTAMP);
        Comment second = new Comment();
        second.setCommentContent("down");
        second.setCommentProfileID(cy.getUserID());
        second.setCreationTime(ServerValue.TIMESTAMP);
        t.getTweetOriginal().setLstOfComments(Arrays.asList(first, second));
        Injection.provideAddTweetsRepo().updateTweet(t);
        idle();
        RecyclerView comments = (RecyclerView) openComments(me).getView().findViewById(R.id.comments_recycler);
        // Toasts from the setup are cleared, so the count below covers only the two shares.
        ShadowToast.reset();
        row(comments, 0).itemView.findViewById(R.id.adapter_comment_ib_share).performClick();
        // Both taps come before any idle(), so the second share starts while the first is still
        // waiting on the main looper, and each must still end in its own toast.
        row(comments, 1).itemView.findViewById(R.id.adapter_comment_ib_share).performClick();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Tweet added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRetweetKeepsItsLikesAndCommentsOnItsOwnRecord() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        UserProfile cy = user("cy", "Cy Ode");
        String id = post(bob, "original", bob);
        // cy retweets bob's tweet, and my timeline is set to that retweet, making it the first
        // feed row the comments screen opens from.
        String rtID = retweet(id, cy);
        repo.UpdateTimeLineTweets(list(rtID), me.getUserID(), new Rec<>());
        idle();
        View v = openComments(me).getView();
        assertEquals("Retweeted by Cy Ode", text(v, R.id.adapter_my_tweets_txt_retweeted));

        v.findViewById(R.id.adapter_tweets_ib_like).performClick();
        ((TextView) v.findViewById(R.id.comments_edit_add_comment)).setText("nice");
        v.findViewById(R.id.comments_add_comment_go).performClick();
        idle();
        // The like and comment land on the retweet's own record. The original keeps 0 likes, and
        // the screen counters show the retweet's numbers.
        Tweets stored = tweetOf(rtID);
        assertEquals(1, stored.getNumberOfLikes());
        assertEquals(Collections.singletonList(me.getUserID()), stored.getLstOfLilkes());
        assertEquals(1, stored.getNumberOfComments());
        assertEquals("nice", stored.getLstOfComments().get(0).getCommentContent());
        assertEquals(0, stored.getTweetOriginal().getNumberOfLikes());
        assertEquals("1", text(v, R.id.adapter_tweets_tv_like_counter));
        assertEquals("1", text(v, R.id.adapter_tweets_tv_comments_counter));
    }

    @Test
    public void aRetweetByAUserWithNoProfileOpensItsComments() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        // This profile is never stored; only its id exists, so looking up the retweeter finds
        // nothing.
        UserProfile gone = new UserProfile();
        gone.setUserID("gone");
        String rtID = retweet(post(user("bob", "Bob Ray"), "original"), gone);
        repo.UpdateTimeLineTweets(list(rtID), me.getUserID(), new Rec<>());
        idle();
        View v = openComments(me).getView();
        assertEquals("original", text(v, R.id.adapter_my_tweets_content));
        // With no retweeter profile, the label ends right after "Retweeted by " and the screen
        // still shows the tweet.
        assertEquals("Retweeted by ", text(v, R.id.adapter_my_tweets_txt_retweeted));
    }

    @Test
    public void aFailedHashtagLookupIsToastedAndLeavesTheRetweetCounter() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        post(bob, "about #btc", me);
        CommentsFragment screen = openComments(me);
        // This lookup fails at once, inside the call, so the error reaches the presenter before
        // any idle().
        AddTweetsDataRepository failing = new AddTweetsDataRepository(Injection.provideAddTweetsFirebase()) {
            @Override
            public void getHashTagTitle(String title, DisposableObserver<HashTagTitle> observer) {
                observer.onError(new Exception("Client is offline"));
            }
        };
        // Started over the shown screen, this presenter uses the failing repository, as the toast
        // checked below shows.
        new CommentsPresenter(screen, failing, Injection.provideUserDataRepo(), Injection.provideWatchListRepo()).start();
        View v = screen.getView();

        clickTag((TextView) v.findViewById(R.id.adapter_my_tweets_content), "#btc");
        assertEquals("Client is offline", ShadowToast.getTextOfLatestToast());
        // The share counter stays as empty text, not "0", after the failed lookup.
        assertEquals("", text(v, R.id.adapter_tweets_tv_share_counter));
        assertTrue(shownIn(main) == screen);
    }

    @Test
    public void aCurrencyTagTappedAfterAnUnknownTagOpensItsTrendOnce() {
        config(5, 3);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        WatchListCurrencies btc = new WatchListCurrencies();
        btc.setCurrencyID("btc");
        btc.setCode("BTC");
        WatchListCurrencies eth = new WatchListCurrencies();
        eth.setCurrencyID("eth");
        eth.setCode("ETH");
        Injection.provideWatchListRepo().setWatchedListCurrenciedForUser(Arrays.asList(btc, eth), new Rec<>());
        post(bob, "#nothing or #btceth", me);
        TextView content = (TextView) openComments(me).getView().findViewById(R.id.adapter_my_tweets_content);
        // The count is taken after the screen opened, so the difference below counts only what the
        // two tag taps add.
        int entries = main.getFragmentManager().getBackStackEntryCount();

        clickTag(content, "#nothing");
        clickTag(content, "#btceth");
        assertTrue(shownIn(main) instanceof TrendsTweetsFragment);
        // The unknown tag adds no entry and the currency tag adds exactly one, so the trend screen
        // is opened once.
        assertEquals(entries + 1, main.getFragmentManager().getBackStackEntryCount());
    }
}
