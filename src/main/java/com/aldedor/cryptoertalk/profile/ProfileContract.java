/*
 * Defines the two sides of the profile screen: the presenter is handed a UserProfile through start
 * and reacts to edit, add-tweet and load-tweets requests, while the view renders the profile
 * fields, shows pages of tweets and opens follow-on screens. ProfileFragment implements View and
 * receives its Presenter through setPresenter.
 */
package com.aldedor.cryptoertalk.profile;

import android.widget.ShareActionProvider;

import com.aldedor.cryptoertalk.base.BaseProfilePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.List;

public interface ProfileContract {

    interface View extends BaseView<Presenter> {
        void showUserImage(String url);

        void showUserName(String userName);

        void showBio(String Bio);

        void showFollowers(int count);

        void showFollowings(int count);

        void showFullName(String fullName);

        void showEditProfileFragment(UserProfile userProfile);

        void showAddTweetsFragment(UserProfile userProfile);

        void showGetTweetsError(String error);

        /**
         * userName comes with each delivered page, and the fragment hands it to the adapter it
         * builds on the first page.
         */
        void showMyTweets(List<TweetsUserModelView> tweets, String userName);

        void showProgressDialog();

        void hideProgressDialog();

        void retweetError(String msg);

        void addTweetsSuccessfully();

        void tweetsSavedSuccessfully();

        void shareTweet(String url, ShareActionProvider mShareActionProvider);

        void showTrendsTweetsFragment(String name, String hashTagId, UserProfile userProfile);

        void showCommentsFragment(TweetsUserModelView tweetsModelView,UserProfile userProfile);

        void showOtherProfile(String userID, UserProfile userProfile);

        void showMyProfile(UserProfile user);

    }

    interface Presenter extends BaseProfilePresenter {
        /**
         * ProfileFragment calls this once, right after building the presenter and before any
         * click, scroll or resume can reach it.
         */
        void start(UserProfile userProfile);

        void editProfile();

        void addTweetsClciked();

        void getMyTwwets();
    }

}
