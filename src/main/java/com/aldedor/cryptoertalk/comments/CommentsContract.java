/*
 * Defines the two halves of the comments screen. CommentsFragment implements View and receives
 * display calls, and Presenter receives the user's actions from the fragment's listeners. The
 * fragment's getTweetData hands the tweet, the profile ID and the viewer's profile to
 * setTweetData. Results come back to the view as show and success callbacks.
 */
package com.aldedor.cryptoertalk.comments;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface CommentsContract {
    interface View extends BaseView<CommentsContract.Presenter>{
        void getTweetData();

        void showTweetComment(String comment);

        void showImageProfile(String url);

        void showIsLiked(boolean liked);

        /**
         * Counts arrive as strings, and the view shows them exactly as given without formatting
         * them.
         */
        void showNumberOfLikes(String numberOfLikes);

        void showNumberOfComments(String numberOfComments);

        void showNumberOfRetweets(String numberOfRetweets);

        void showTweetTime(String time);

        void showProfileName(String name);

        void commentsAdded();

        void showListOfComments(List<Comment> comments);

        void hideKeyboard();

        void showIsRetweeted();

        void setRetweetedBy(String retweetedBy);

        void showTweetImages(List<String> images);

        void showOtherProfile(String userId,UserProfile myProfile);

        void showMyProfile(UserProfile myProfile);

        void showTweetVideo(String url);

        void showTrendsTweetsFragment(String hashTag,String hashTagID,UserProfile myProfile);

        void sharetTweet(String text);

        void tweetSavedSuccessfully();

        void tweetReported();

        void retweetError(String error);

        void addTweetsSuccessfully();
    }

    interface Presenter extends BasePresenter{
        /**
         * Receives the tweet to show, a profile ID and the viewer's own profile, all three read by
         * the fragment from its arguments.
         */
        void setTweetData(TweetsUserModelView tweetData,String userId,UserProfile myProfile);

        void onLikeClicked();

        void onUnlikeClicked();

        void addComment(String commentContent);

        void addLikeComment(Comment comment);

        void dislikeComment(Comment comment);

        void mentionClicked(String mention);

        void showProfilePost(String userID);

        void showSearchHashTagFragment(String hashTag);

        void shareTweet();

        void saveTweet();

        void reportTweet();

        void insertTweet(Comment comment);

        void start();
    }
}
