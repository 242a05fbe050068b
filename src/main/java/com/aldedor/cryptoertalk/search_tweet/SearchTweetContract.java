/*
 * Declares the two sides of the search screen: a View that shows progress, trend lists, tweet
 * results, errors and an empty state and opens other screens, and a Presenter that the View drives
 * with a starting profile, a search key and a chosen trend. Each side is typed to the other
 * through BaseView<Presenter>, so an implementation pairs them through setPresenter.
 */
package com.aldedor.cryptoertalk.search_tweet;

import com.aldedor.cryptoertalk.base.BaseTweetOperationPresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface SearchTweetContract {

    interface View extends BaseView<Presenter>{

        void showProgressBar();

        void hideProgressBar();

        void setListTrends(List<HashTagTitle> hashTagTitles);

        void showError(String error);

        void setTweets(List<TweetsUserModelView> tweets,String userId);

        void showTweetTrendFragment(String trendTitle,String trendId, UserProfile userProfile);

        void shareTweet(String content);

        void showTrendsTweetFragment(String trendTitle, String hashTagId,UserProfile userProfile);

        void showOtherProfile(String otherUserID,UserProfile currentUser);

        void showMyProfile(UserProfile profile);

        void showCommentsFragment(TweetsUserModelView tweetsUserModelView,UserProfile userProfile);

        void tweetSavedSuccessfully();

        void showEmptySearch();

    }

    interface Presenter extends BaseTweetOperationPresenter{

        void start(UserProfile userProfile);

        /**
         * Receives the raw text from the search field; the fragment calls it only once that text
         * has three or more characters.
         */
        void searchTweeet(String key);

        void showTrendTweet(String trendTitle, String trendId);

    }
}
