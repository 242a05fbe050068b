/*
 * Defines the two-way contract between the watch-list timeline screen and its presenter. The
 * presenter asks the View to show pages, errors and other screens. The View forwards user actions
 * on tweets to the Presenter.
 */
package com.aldedor.cryptoertalk.watchlist_timeline;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface WatchListFeedContract {
    /**
     * Callbacks the presenter drives. The fragment implementation treats each showMyTweets after a
     * reset as a first page and appends any later call as a further page.
     */
    interface View extends BaseView<Presenter> {

        /**
         * The fragment answers by passing the profile from its arguments to
         * Presenter.setUserProfile.
         */
        public void getUserData();
        void showGetTweetsError(String message);

        void showMyTweets(List<TweetsUserModelView> tweetsUserModels, String profileID);

        void showProgressDialog();

        void hideProgressDialog();

        void retweetError(String message);

        void tweetSavedSuccessfully();

        void sharetTweet(String content);

        /**
         * Dislike, report and add confirmations make the fragment clear its shown list before the
         * presenter's reload arrives.
         */
        void tweetDisLiked();

        void tweetReported();

        void addTweetsSuccessfully();

        void showCommentsFragment(TweetsUserModelView tweetsUserModelView, UserProfile myUserProfile);

        void showOtherProfile(String userID, UserProfile myUserProfiile);

        void showMyProfile(UserProfile myUserProfiile);

        void showTrendsTweetsFragment(String hashTagTitle, String hashTagID, UserProfile myUserProfile);

        void showTimeLineError(String error);
    }


    interface Presenter extends BasePresenter {


        /**
         * Called by the fragment each time scrolling reaches the end of the list, for the next
         * page.
         */
        void getWatchListTweets();

        void setUserProfile(UserProfile profile);

        void showHashTagSearchFragment(String hashTagTitle);

        void showProfilePost(String userId);

        void mentionClicked(String username);

        void shareTweet(TweetsUserModelView tweetsModel);

        void addTweetLike(Tweets currentItem);

        void dislikeTweet(Tweets currentItem);

        void saveTweet(Tweets currentItem);

        void reportTweet(Tweets tweet);

        void removeTweetFromTimeLine(TweetsUserModelView currentItem);

        void insertNewTweet(Tweets tweet);

        void showCommentsFragment(TweetsUserModelView tweetsUserModelView);

        void start();

    }
}
