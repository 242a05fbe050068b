/*
 * Pairs the suggested-following view with its presenter. The presenter asks the view for the
 * profile through getUserData and gets it back through setUserData. It hands the view suggestions
 * to list, then sends the user on to the main screen or closes this one.
 */
package com.aldedor.cryptoertalk.suggested_following;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.suggested_following.adapters.models.SuggestedFollowingModel;

import java.util.List;

public interface SuggestedFollowingContract {

    interface View extends BaseView<Presenter> {

        /**
         * The view takes the profile from its own input and passes it back through
         * Presenter.setUserData.
         */
        void getUserData();

        void showErrorMessage(String erroMessage);

        void setSuggestedPrefilesAdapter(List<SuggestedFollowingModel> prefiles);

        void showMainScreen(UserProfile profile);

        void closeSuggestedFollwoingScreen();


    }

    interface Presenter extends BasePresenter {
        void start();

        void setUserData(UserProfile profile);

        /**
         * Receives the accounts the user chose to follow, collected by the view.
         */
        void submitButtonClicked(List<SuggestedFollowingModel> followingUsersID);

        void buttonSkipCliked();

    }
}
