/*
 * Declares the view and presenter pair for completing a social sign-in profile. The View exposes
 * progress, error and navigation callbacks. The Presenter takes the form on submit and, once the
 * phone is verified, creates the stored records.
 */
package com.aldedor.cryptoertalk.login;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

public interface CreateSocialProfileContract {

    interface View extends BaseView<Presenter> {


        void showProgressDialog();

        void hideProgressDialog();

        void closeCreateSocialProfileScreen(UserProfile profile);

        void showCreateProfileError(String error);

        void userNameAlreadyExists();

        void showUserNameError();

        void showEmptyEmailError();

        void showEmptyPhoneError();

        void showInvalidPhoneError();

        void verifiyPhoneNumber(String phone);

        void phoneNumberAlreadyExists();

    }

    interface Presenter extends BasePresenter {

        /**
         * Validates the form and checks whether the user name and phone are free; it ends in one
         * View error callback or in verifiyPhoneNumber.
         */
        void btnSubmitClicked(String fullName, String userName, String userID, String email,
                              String phone);

        /**
         * Creates the user name, phone number and profile records once the phone has been
         * verified.
         */
        void phoneIsVerified(String fullName, String userName, String userID, String email,
                             String phone);

    }
}
