package com.aldedor.cryptoertalk.news_feed;

import com.aldedor.cryptoertalk.base.BaseTweetOperationPresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

/**
 * Contract between the home feed and its presenter; the same screen as the watch-list feed plus
 * the search box and the add-tweet button.
 */
public interface NewsfeedContract {

    interface View extends BaseView<Presenter> {

        /**
         * Hands the profile from the view's arguments to the presenter, which starts a fresh load.
         */
        void getUserData();

        void showGetTweetsError(String message);

        /**
         * Called once per loaded page. The view appends pages until its list is reset.
         */
        void showMyTweets(List<TweetsUserModelView> tweets, String myUserID);

        void showTimeLineError(String error);

        /**
         * Hides the list while the bar is shown; hideProgressDialog restores both.
         */
        void showProgressDialog();

        void hideProgressDialog();

        void retweetError(String message);

        void tweetSavedSuccessfully();

        /**
         * Passes the tweet text to the system share for plain text.
         */
        void sharetTweet(String content);

        void tweetDisLiked();

        void tweetReported();

        void addTweetsSuccessfully();

        void showSearchScreen(UserProfile myUserProfile);

        void showTrendsTweetsFragment(String hashTagTitle, String hashTagID, UserProfile myUserProfile);

        void showOtherProfile(String userID, UserProfile myUserProfile);

        void showMyProfile(UserProfile myUserProfile);

        void showCommentsFragment(TweetsUserModelView tweetsModel, UserProfile myUserProfile);

        /**
         * Opens the compose dialog. Posting from it resets and reloads the feed.
         */
        void showAddTweetsFragment(UserProfile myUserProfile);
    }

    interface Presenter extends BaseTweetOperationPresenter {

        /**
         * Called once the presenter is attached to the view.
         */
        void start();

        /**
         * Replaces the working lists and loads the first page for the given profile.
         */
        void setUserProfile(UserProfile profile);

        /**
         * Loads the next page of the timeline. Results come back through showMyTweets.
         */
        void getMyTweets();

        void removeTweetFromTimeLine(TweetsUserModelView tweetsModel);

        void editSearchClicked();

        void addTweetsClciked();
    }
}
