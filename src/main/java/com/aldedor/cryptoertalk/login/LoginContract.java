/*
 * Defines the two halves of the login screen's model-view-presenter pair. The View, implemented by
 * LoginActivity, runs the SDK flows and renders screens and messages. The Presenter, implemented
 * by LoginPresenter, receives user actions and SDK results and tells the View what to do next.
 */
package com.aldedor.cryptoertalk.login;

import android.content.Intent;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public interface LoginContract {

    interface View extends BaseView<Presenter> {
        void processloginfromFacebook();
        void processLoginTwitter();
        void processLoginFromGoogle();
        /**
         * Both forward results to the SDK objects that launched the flow, so each must follow its
         * matching process call.
         */
        void setFacebookResultToFacebookCallback(int requestCode, int resultCode, Intent data);
        void setTwitterResultToTwitterCallback(int requestCode, int resultCode, Intent data);
        void showErrorMessage(String errorMessage);
        void showEmptyEmailMessage();
        void showInvalidEmailMessage();
        void showValidPasswordMessage();
        void showMainScreen(UserProfile userProfile);
        void closeLoginScreen();
        void showSignUpActivity();
        void showProgressBar();
        void hideProgreesBar();
        void showCreateProfileDialog(String userID, String email);
        void showAddIntesestsScreen(UserProfile userProfile);
        void showCheckUserHasProfileErrorMessage();
        void showGetUserAuthErrorMessage();
        void showSignInWithCredentilasMessage();
        void signOutFromFacebook();

    }

    interface Presenter extends BasePresenter {
        void loginFacebookClicked();
        void loginTwitterClicked();
        /**
         * source is the activity's record of the last Facebook (101) or Twitter (102) click;
         * Google results are told apart by requestCode.
         */
        void getActivityResult(int requestCode, int resultCode, Intent data, int source);
        void loginGoogleClicked();
        void loginEmailClicked(String email, String password);
        void handleFacebookLoginError(FacebookException exception);
        void handleFacebookAccessToken(AccessToken token);
        void handleTwitterAccessToker(TwitterSession session);
        void setTwitterError(TwitterException exception);
        void loginSignUpClicked();
        void createSocialProfileDismissed(UserProfile userProfile);
        /**
         * Checks for a signed-in user and routes them; called on each onStart and after every
         * successful sign-in.
         */
        void start();

        }
}
