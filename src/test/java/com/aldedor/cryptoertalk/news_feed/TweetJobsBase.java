package com.aldedor.cryptoertalk.news_feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTag;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the feed, compose and comments tests share: users with push ids, follows, tweets posted into
 * the author's list and the given timelines, the Config values, and the rows a list shows.
 */
public abstract class TweetJobsBase extends JobTestBase {

    /** A signed-up user with a push id (the app stores it at start) and the profile read back. */
    protected UserProfile user(String userName, String fullName) {
        // The email comes from the user name, so user names must be unique within a test.
        UserProfile p = signUp(userName + "@example.com", userName, fullName);
        // The push id is "player-" plus the user name.
        repo.updateNotificationID("player-" + userName, p.getUserID(), new Rec<>());
        idle();
        // Read back, so the returned profile holds the stored fields and not the sign-up copy.
        return profileOf(p.getUserID());
    }

    /** follower follows followed, both sides stored as the follow screens store them. */
    protected void follow(UserProfile follower, UserProfile followed) {
        // Starts from the stored lists, so earlier follows are kept. listOf turns a missing list
        // into an empty one.
        List<String> followers = listOf(profileOf(followed.getUserID()).getLstOfFollowers());
        followers.add(follower.getUserID());
        repo.updateFollowers(followers, followed.getUserID(), new Rec<>());
        List<String> followings = listOf(profileOf(follower.getUserID()).getLstOfFollowings());
        followings.add(followed.getUserID());
        repo.updateFollowing(followings, follower.getUserID(), new Rec<>());
        idle();
    }

    /** Stores a tweet, newest first in the author's tweets and in the given users' timelines. */
    protected String post(UserProfile author, String text, UserProfile... timelines) {
        String id = storeTweet(author, text);
        UserProfile a = profileOf(author.getUserID());
        List<String> own = listOf(a.getLstOfUserTweets());
        // Index 0 holds the newest tweet.
        own.add(0, id);
        // The author's timeline is passed through unchanged.
        repo.updateUserTweetsAndTimeLineTweets(own, listOf(a.getTweetsTimeLine()), a.getUserID());
        idle();
        for (UserProfile u : timelines) {
            // Each timeline is read fresh, so the author can also appear in timelines without
            // losing the tweet added above.
            List<String> timeline = listOf(profileOf(u.getUserID()).getTweetsTimeLine());
            timeline.add(0, id);
            repo.UpdateTimeLineTweets(timeline, u.getUserID(), new Rec<>());
            idle();
        }
        return id;
    }

    /** Config values as the database holds them; MainActivity copies them into Utils. */
    protected static void config(long ads, long spam) {
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfAds").setValue(ads);
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfSpam").setValue(spam);
        // The chat message count is always twenty here.
        FirebaseDatabase.getInstance().getReference().child("Config").child("numberOfChatMessages").setValue(20L);
        idle();
    }

    /** The list's rows bound as the list binds them: tweet text, or "AD" for an ad row. */
    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = row(list, i);
            TextView content = (TextView) h.itemView.findViewById(R.id.adapter_my_tweets_content);
            // A row with no content view counts as an ad.
            rows.add(content == null ? "AD" : content.getText().toString());
        }
        return rows;
    }

    /** Row i, bound by the list's adapter as a shown row is. */
    @SuppressWarnings("unchecked")
    protected static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call makes a new holder, so a holder from an earlier call is not rebound when the
        // list changes.
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(h, i);
        return h;
    }

    protected static void tap(RecyclerView.ViewHolder h, int id) {
        h.itemView.findViewById(id).performClick();
        idle();
    }

    protected static String text(RecyclerView.ViewHolder h, int id) {
        return ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    /** Picks an item of a row's (or a screen's) tweet menu. */
    protected static void menu(View menuButton, int itemId) {
        menuButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, so the popup never has to be shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    protected static void menu(RecyclerView.ViewHolder h, int itemId) {
        menu(h.itemView.findViewById(R.id.adapter_my_tweets_img_menu), itemId);
    }

    /** The home feed's list (MainActivity opens the feed first). */
    protected static RecyclerView feedList(Activity main) {
        return (RecyclerView) main.findViewById(R.id.timeline_recycler_tweets);
    }

    /** Scrolls a list to its last row as a user does and lets the next page arrive. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(100);
    }

    /** Stores a retweet of a stored tweet by a user, as a row's retweet stores it; returns its key. */
    protected String retweet(String id, UserProfile by) {
        Tweets rt = new Tweets();
        rt.setRetweetd(true);
        rt.setTweetOriginalID(id);
        rt.setCreationTime(ServerValue.TIMESTAMP);
        // The retweet carries the original's data alongside its id.
        rt.setTweetOriginal(tweetOf(id).getTweetOriginal());
        rt.setRetweetedUserID(by.getUserID());
        Rec<String> key = new Rec<>();
        Injection.provideAddTweetsRepo().inserNewTweet(rt, key);
        idle();
        // The new key is the first value the callback received.
        return key.items.get(0);
    }

    /** Gives a stored tweet images, as compose stores uploaded ones. */
    protected void withImages(String id, String... urls) {
        Tweets t = tweetOf(id);
        t.getTweetOriginal().setImagesPath(list(urls));
        t.getTweetOriginal().setContainsMedia(true);
        Injection.provideAddTweetsRepo().updateTweet(t);
        idle();
    }

    /** A trend as compose stores it: its title record and its tweet list. */
    protected String hashTag(String title, String... tweetIDs) {
        HashTagTitle t = new HashTagTitle();
        t.setTitle(title);
        // The tweet count matches the number of ids given.
        t.setNumberofTweets(tweetIDs.length);
        Rec<HashTagTitle> stored = new Rec<>();
        Injection.provideAddTweetsRepo().insertHashTag(t, stored);
        idle();
        HashTag tag = new HashTag();
        // The tag reuses the id given to the title record.
        tag.setHashTagID(stored.items.get(0).getHasTagID());
        tag.setHashTagTitle(title);
        tag.setTweetsIDs(list(tweetIDs));
        tag.setNumberOfTweets(tweetIDs.length);
        Injection.provideAddTweetsRepo().insertNewHasTag(tag);
        idle();
        return tag.getHashTagID();
    }

    protected static List<String> listOf(List<String> list) {
        // The result is a copy the caller may change. Null becomes an empty list.
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    protected static List<String> list(String... items) {
        // Arrays.asList is fixed size, so it is wrapped to allow add.
        return new ArrayList<>(Arrays.asList(items));
    }
}
