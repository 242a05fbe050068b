/*
 * MVP contract for viewing another user's profile. The fragment forwards user actions to
 * Presenter, which extends the shared tweet-operation presenter, and Presenter pushes profile
 * fields, follow state, tweet pages and messages back through View.
 */
package com.aldedor.cryptoertalk.others_profile;

import com.aldedor.cryptoertalk.base.BaseTweetOperationPresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface OthersProfileContract
{
    interface Presenter extends BaseTweetOperationPresenter
    {
        /**
         * Called once by OthersProfileFragment after setPresenter, with the signed-in profile and
         * the viewed user's ID taken from its arguments.
         */
        void start(UserProfile myProfile,String otherUserID);

        /**
         * Requests the next page of tweets; the fragment calls it when scrolling reaches the end
         * of the list.
         */
        void getOtheUserTweets();

        void follow();

        void unFollow();
    }

    interface View extends BaseView<Presenter>
    {
        void showProfileImage(String url);

        void showUserName(String userName);

        void showFullName(String fullName);

        void showBio(String bio);

        void showFollowers(int numberOfFollowers);

        void showFollowings(int numberOfFollowings);

        void showProgressDialog();

        void hideProgressDialog();

        void showErrorMessage(String errorMessage);

        void showMyTweets(List<TweetsUserModelView> tweets, final String profileID);

        void showButtonFollow();

        void showButtonUnFollow();

        void shareTweet(String url);

        void hideButtonFollowAndUnFollow();

        void tweetReported();

        void showCommentsFragment(TweetsUserModelView model, UserProfile profile);

        void addTweetsSuccessfully();

    }
}
