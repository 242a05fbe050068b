/*
 * Drives the edit-profile screen. It keeps the profile passed to start and copies the submitted
 * text into it. If new image bytes were given, it uploads them first; then it saves the whole
 * profile and tells the view to hide its progress dialog and show the result. start must run
 * before a submit, because submit changes the profile that start stored.
 */
package com.aldedor.cryptoertalk.edit_profile;

import android.net.Uri;

import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class EditProfilePresenter implements EditProfileContract.Presenter {

    private EditProfileContract.View mView;
    private CompositeDisposable mDisposable;
    private UserDataSource userDataRepo;
    private UserProfile myProfile;

    public EditProfilePresenter(EditProfileContract.View mView, UserDataSource userDataRepo){
        this.mView = mView;
        this.userDataRepo = userDataRepo;

        mDisposable = new CompositeDisposable();

        mView.setPresenter(this);
    }

    @Override
    public void start(UserProfile myProfile) {
            this.myProfile = myProfile;

            mView.setUserBio(myProfile.getBio());
    }

    @Override
    public void uploadPhotoClicked() {

        mView.pickPhotoFromGallety();
    }

    @Override
    public void handlePickPhoto(Uri filePathUri) {

        mView.showPickedPhoto(filePathUri);
    }

    @Override
    public void btnSubmitClicked(byte[] uplodImageBytes, String bio, String fullName) {

        mView.showProgressDialog();
        // The profile is changed in memory before any network call, so after a failed save the
        // held object still carries these edits although they were not stored.
        myProfile.setBio(bio);
        myProfile.setFullName(fullName);

        // Null bytes mean no new photo was picked, so the profile is saved with its existing image
        // URL.
        if (uplodImageBytes != null){
            uploadPhoto(uplodImageBytes);
        }else {
            updateProdfile();
        }
    }

    private void uploadPhoto(byte[] uplodImageBytes){

        userDataRepo.uploadProfileImages(uplodImageBytes, myProfile.getUserName(), myProfile.getUserID(), new DisposableObserver<Uri>() {
            @Override
            public void onNext(Uri value) {
                // Only stores the address. The save runs in onComplete, after the upload reports
                // done, so the written profile includes the new URL.
                myProfile.setImageURL(value.toString());
            }

            @Override
            public void onError(Throwable e) {

                // On upload failure the profile is not saved at all, though the text edits remain
                // in myProfile.
                mView.hideProgressDialog();
                mView.showUploadProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {

                updateProdfile();
            }
        });
    }

    private void updateProdfile(){

        // createNewUser also serves for updates here: the whole profile object is written, and the
        // view is told only on completion or error.
        userDataRepo.createNewUser(myProfile, new DisposableObserver() {
            @Override
            public void onNext(Object value) {

            }

            @Override
            public void onError(Throwable e) {

                mView.hideProgressDialog();
                mView.showUploadProfileError(e.getMessage());
            }

            @Override
            public void onComplete() {

                mView.hideProgressDialog();
                mView.showProfileFragment(myProfile);
            }
        });
    }

    @Override
    public void unSubscribe() {

    }
}
