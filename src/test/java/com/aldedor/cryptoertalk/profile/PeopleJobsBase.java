package com.aldedor.cryptoertalk.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.ArrayList;
import java.util.List;

/** Data set-up and row reading shared by the profile, friends and saved-posts job tests. */
public abstract class PeopleJobsBase extends JobTestBase {

    /** The main screen the test opened. */
    protected MainActivity main;

    /** Opens another user's profile as a friends or timeline row does. */
    protected View openProfileOf(UserProfile me, UserProfile other) {
        // Starts from the stored profile rather than the passed object, so lists written earlier
        // in the test are seen.
        main = startMain(profileOf(me.getUserID()));
        showOthersProfile(main, other.getUserID());
        idle();
        return shownIn(main).getView();
    }

    /** Posts a text tweet as the compose screen stores it: the tweet, then the author's tweets and timeline. */
    protected String post(UserProfile author, String text) {
        String key = storeTweet(author, text);
        UserProfile stored = profileOf(author.getUserID());
        // A null stored list becomes a new list, so the first post works too.
        List<String> mine = stored.getLstOfUserTweets() == null ? new ArrayList<String>() : stored.getLstOfUserTweets();
        List<String> timeline = stored.getTweetsTimeLine() == null ? new ArrayList<String>() : stored.getTweetsTimeLine();
        // Prepended so the newest tweet comes first, as the compose screen stores it. Only the
        // author's own lists change.
        mine.add(0, key);
        timeline.add(0, key);
        repo.updateUserTweetsAndTimeLineTweets(mine, timeline, author.getUserID());
        idle();
        return key;
    }

    /** Stores that follower follows followed, on both profiles. */
    protected void follow(UserProfile follower, UserProfile followed) {
        // Each call reads the stored lists again, so repeated calls add up. Following the same
        // user twice adds the id twice.
        List<String> followings = profileOf(follower.getUserID()).getLstOfFollowings();
        followings = followings == null ? new ArrayList<String>() : followings;
        followings.add(followed.getUserID());
        repo.updateFollowing(followings, follower.getUserID(), new Rec<>());
        List<String> followers = profileOf(followed.getUserID()).getLstOfFollowers();
        followers = followers == null ? new ArrayList<String>() : followers;
        followers.add(follower.getUserID());
        repo.updateFollowers(followers, followed.getUserID(), new Rec<>());
        idle();
    }

    /** Row {@code position} of a list, bound by its adapter as the list shows it. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Makes a new holder outside the list each call, so every read inflates and binds its own
        // row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts shown under {@code id} in every row of a list that has that view (ad rows are skipped). */
    protected static List<String> shown(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Rows lacking the view, and rows with empty text, are skipped. Result indexes can
            // therefore differ from adapter positions.
            if (row.findViewById(id) != null && !text(row, id).isEmpty()) {
                texts.add(text(row, id));
            }
        }
        return texts;
    }

    /** Taps a #hashtag or @mention link in a row's tweet text. */
    protected static void tapTag(View row, String tag) {
        clickTag((TextView) row.findViewById(R.id.adapter_my_tweets_content), tag);
    }

    protected static List<String> tweetsShown(RecyclerView list) {
        return shown(list, R.id.adapter_my_tweets_content);
    }
}
