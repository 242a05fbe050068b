package com.aldedor.cryptoertalk.news_feed;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** Twins of the report and follower-timeline faults of issues 22 and 24, in the other tweet screens. */
public class ReportTwinsTest extends TweetJobsBase {

    /** Another user's profile, showing that user's own tweets. */
    private RecyclerView openProfileOf(MainActivity main, UserProfile other) {
        Fragment fragment = new OthersProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile", MainActivity.myProfile);
        args.putString("other_user_id", other.getUserID());
        fragment.setArguments(args);
        Utils.showFragment(fragment, "other_profile", main);
        idle();
        return (RecyclerView) shownIn(main).getView().findViewById(R.id.profile_tweets_recycler);
    }

    @Test
    public void aUserReportingATweetTwiceCountsOnceInProfilesAndComments() {
        config(5, 2);
        UserProfile me = user("ann", "Ann Lee");
        UserProfile bob = user("bob", "Bob Ray");
        String id = post(bob, "BTC up", bob, me);
        MainActivity main = startMain(profileOf(me.getUserID()));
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
}
