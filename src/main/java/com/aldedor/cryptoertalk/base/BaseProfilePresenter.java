package com.aldedor.cryptoertalk.base;

import android.widget.ShareActionProvider;

import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;

/**
 * The tweet-row operations that MyTweetsAdapter calls on the profile presenter.
 */
public interface BaseProfilePresenter extends BasePresenter {

    void addTweetLike(Tweets tweets);

    /**
     * Stores a retweet built by the adapter.
     */
    void insertNewTweet(Tweets tweets);

    void saveTweet(Tweets tweets);

    /**
     * Unlike the timeline presenter's shareTweet, this also receives the share action provider of
     * the row's menu, to put the share intent on.
     */
    void shareTweet(ShareActionProvider mShareActionProvider, TweetsUserModelView tweetsModel);

    void showHashTagSearchFragment(String hashTagTitle);

    void showCommentsFragment(TweetsUserModelView tweetsModel);

    void mentionClicked(String userName);
}
