/*
 * Pairs the edit-profile screen with its presenter. The view forwards taps, the picked image Uri
 * and the submitted text to the presenter. The presenter calls back to open the gallery, show the
 * photo, toggle the progress dialog and report success or errors.
 */
package com.aldedor.cryptoertalk.edit_profile;

import android.net.Uri;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

public interface EditProfileContract {


    interface View extends BaseView<Presenter>{

        void pickPhotoFromGallety();

        void showPickedPhoto(Uri uri);

        void showUploadProfileError(String message);

        void showProfileFragment(UserProfile myProfile);

        void showProgressDialog();

        void hideProgressDialog();

        void setUserBio(String bio);
    }



    interface Presenter extends BasePresenter{

        void start(UserProfile myProfile);

        void uploadPhotoClicked();

        void handlePickPhoto(Uri uri);

        /**
         * The image bytes may be null, meaning the existing picture is kept and only the text
         * fields are saved.
         */
        void btnSubmitClicked(byte[] uplodImageBytes, String bio, String fullName);
    }
}
