package com.aldedor.cryptoertalk.base;

import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;

/**
 * The tweet-row operations that TimeLineAdapter calls on the presenter of the feed, search,
 * trends and other-profile screens.
 */
public interface BaseTweetOperationPresenter extends BasePresenter {

    void addTweetLike(Tweets tweets);

    /**
     * Only the timeline presenters take dislike and report; the profile presenter declares
     * neither.
     */
    void dislikeTweet(Tweets tweets);

    void insertNewTweet(Tweets tweets);

    void saveTweet(Tweets tweets);

    void reportTweet(Tweets tweets);

    void shareTweet(TweetsUserModelView tweetsModel);

    void showSearchHashTagFragment(String hashTagTitle);

    /**
     * Takes the user ID of the tweet's author, to open that user's profile.
     */
    void showProfilePost(String userID);

    void mentionClicked(String userName);

    void showCommentsFragment(TweetsUserModelView tweetsModel);
}
