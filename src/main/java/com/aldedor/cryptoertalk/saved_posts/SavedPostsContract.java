/*
 * Pairs a view and a presenter for the saved-posts screen. The presenter takes user actions from
 * the list, such as unsaving, liking, following hashtags, mentions and profile links, and posting
 * a tweet. The view gets data, errors, loading state and navigation requests back. Loading begins
 * when start asks the view for its profile, and the view hands that profile to setUserProfile.
 */
package com.aldedor.cryptoertalk.saved_posts;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface SavedPostsContract {

    interface View extends BaseView<Presenter> {
        /**
         * The view answers by passing its profile back through Presenter.setUserProfile.
         */
        void getUserPorfile();
        /**
         * userID is the current user's ID, which the list needs alongside the tweets.
         */
        void showSavedPosts(List<TweetsUserModelView> listOfTweets, String userID);
        void showSavePostsError(String message);
        void showTrendsTweetsFragment(String title, String hashtagID, UserProfile profile);
        void showCommentsFragment(TweetsUserModelView modelView, UserProfile userProfile);
        void showOtherProfile(String userId, UserProfile mProfile);
        void showMyProfile(UserProfile profile);
        void addTweetsSuccessfully();
        void showProgressBar();
        void hidePorgressBar();
    }

    interface Presenter extends BasePresenter {
        void start();
        void setUserProfile(UserProfile profile);
        void unSavePost(String tweetID);
        void addTweetLike(Tweets tweets);
        void showHashTagSearchFragment(String title);
        void showCommentsFragment(TweetsUserModelView modelView);
        void showProfilePost(String userId);
        void mentionClicked(String userName);
        void insertNewTweet(Tweets tweets);
    }
}
