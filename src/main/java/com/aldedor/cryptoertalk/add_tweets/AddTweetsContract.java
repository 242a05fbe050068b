/*
 * Pairs a view and a presenter for composing a tweet. The view shows errors, progress, the
 * restored text, a video or images, and mention suggestions, and does device work such as
 * permission checks and stored-image queries. The presenter takes the submitted content, the
 * picked media and the permission outcomes.
 */
package com.aldedor.cryptoertalk.add_tweets;

import android.content.Context;
import android.net.Uri;

import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import java.util.ArrayList;
import java.util.List;

public interface AddTweetsContract {

    interface View extends BaseView<Presenter> {

        void showTweetEmptyError();

        void addTweetsError(String error);

        void addTweetsSuccessfully();

        void showProgressDialog();

        void hideProgressDialog();

        void checkAccessStoragePermission();

        void showAcessStoragePermissionNotGrantedError();

        void requestAccessStoragePermission();

        void getStoredImages();

        void showPickMediaDialog(String [] images, String tweet);

        void getArgumets();

        void showTextTweet(String tweet);

        void showVideo(Uri path);

        void showTweetImages(ArrayList<Uri> images);

        void showUploadProfileError(String error);

        void inserWatchListTimeLineTweet(String tweet, String tweetID);

        void setUserNamesAdapter(List<String>usernames);
    }

    interface Presenter extends BasePresenter {

        /**
         * hasMedia is true when either videoPath or images is non-null. The fragment never passes
         * both, choosing the video first, and passes null for both on a text-only post. mentions
         * holds the names picked in the content field.
         */
        void btnSubmitClicked(String content, boolean hasMedia, Uri videoPath, ArrayList<String> images, Context context, List<String> mentions);

        void uploadMediaClicked();

        void accessStoragePermissiongGranted();

        void accessStroagePermissionNotGranted();

        void showStoredImages(String[] images, String tweet);

        void setTextTweet(String tweet);

        void setUserProfile(UserProfile userProfile);

        void setVideoUri(Uri videoUri);

        void setImages(ArrayList<String> images);

        void addImage(Uri imagePath);

        void start();
    }
}
