/*
 * Contract between the hashtag trend screen's view and its presenter: the view shows tweet rows,
 * progress, errors, profiles, comments, trend screens, share text and a currency rate line, while
 * the presenter adds a hashtag-aware start to the shared tweet operations.
 */
package com.aldedor.cryptoertalk.search_tweet;

import com.aldedor.cryptoertalk.base.BaseTweetOperationPresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface TrendsTweetsContract {


    interface View extends BaseView<Presenter> {
        void showError(String errorMessage);

        void setListTweets(List<TweetsUserModelView> tweetsUserModelViewList, String myProfileID);

        void showProgressBar();

        void hideProgressBar();

        void showMyProfile(UserProfile userProfile);

        void showOtherUserProfile(String userID,UserProfile myProfile);

        void tweetSavedSuccessfully();
        void shareTweet(String tweetText);
        void showCommentsFragment(TweetsUserModelView tweetsUserModelView,UserProfile userProfile);
        void showTrendsTweetFragment(String title,String strHashTagID,UserProfile myProfile);

        /**
         * Receives three display strings: a ticker value, a system date and a currency title.
         */
        void showTrendsCurrencyRate(String tickerValue,String systemDate,String currencyTitle);
    }

    interface Presenter extends BaseTweetOperationPresenter {
        /**
         * Besides the user, this takes the id of the hashtag to list and its title, which also
         * goes to the rate display.
         */
        void start(UserProfile userProfile, String hashTagID,String hashTagTitle);



    }

}
