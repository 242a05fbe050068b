/*
 * Declares the user-data operations the app calls: usernames, phone numbers, sign-in and sign-up,
 * profiles, follow lists, timelines, saved posts, notification tokens, price alerts, subscribed
 * symbols and media uploads. No method returns a value. Each result, completion or failure is
 * pushed to the DisposableObserver passed in, so callers put their follow-up logic in onNext,
 * onComplete and onError. Where the observer is a raw DisposableObserver, callers such as the
 * edit-profile presenter act only on onComplete or onError. That presenter calls
 * uploadProfileImages first and then createNewUser, so the uploaded image address is set before
 * the profile is written.
 */
package com.aldedor.cryptoertalk.data.user_data;

import android.net.Uri;

import com.aldedor.cryptoertalk.data.user_data.models.PhoneNumbers;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.StorageMetadata;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public interface UserDataSource {

    void createNewUserName(UserNames userName, DisposableObserver<UserNames> userNamesDisposableObserver);

    void createNewPhoneNumber(PhoneNumbers phoneNumber, DisposableObserver<PhoneNumbers> getCreatePhoneNumber);


    void checkIsUserNameExists(String userName, DisposableObserver<UserNames> userNames);

    void getSuggestedUsers(String userName, DisposableObserver<List<UserProfile>> getSuggestedUsersList);

    void getUserNames(DisposableObserver<UserNames> getUserNames);

    void checkIsPhoneNumberExists(String phoneNumber, DisposableObserver<PhoneNumbers> getPhoneNumber);

    /**
     * The sign-in and sign-up calls hand the authenticated FirebaseUser to onNext; the credential
     * variant accepts any AuthCredential, so one method covers every sign-in provider that can
     * produce one.
     */
    void signInWithEmailAndPassword(String email, String password, DisposableObserver<FirebaseUser> getLoggedInUser);

    void signInWithCredentials(AuthCredential credential, DisposableObserver<FirebaseUser> getLoggedInUser);

    void signUpWithEmailAndPassword(String email, String password, DisposableObserver<FirebaseUser> getCreatedUser);

    void getCurrentUserAuth(DisposableObserver<FirebaseUser> getCurrentUser);

    /**
     * The edit-profile presenter also uses this to save edits to an existing profile, passing the
     * whole modified UserProfile. It hides its progress dialog only in onComplete or onError, so
     * an implementation must end with one of them or the dialog stays up.
     */
    void createNewUser(UserProfile myProfile, DisposableObserver createNewUser);

    void checkIsUserHasProfile(String userName, DisposableObserver<UserProfile> getUserProfile);

    /**
     * These list updates take a list plus the user name it belongs to. The observer is raw, so
     * only completion or failure is signalled, not a value.
     */
    void updateListOfWatchingCurrencies(List<String> currentWatchedCurrencyCode, String userName, DisposableObserver setWatchedCurrencies);

    void updateFollowing(List<String> followingList, String currentUserName, DisposableObserver observer);

    void updateFollowers(List<String> followersList, String userName, DisposableObserver observer);

    void getFollowers(String userName, DisposableObserver<List<String>> getListofUserFollowers);

    void getFollowings(String userName, DisposableObserver<List<String>> getListofUserFollowings);

    void setFollowingUsers(UserProfile userTobeFollowing, DisposableObserver setFollowingUsers);

    void getUserTimeLine(String currentUserName, DisposableObserver<List<String>> getUserTimeLineTweets);

    void updateSavePosts(List<String> savedPostsList, String currentUsername, DisposableObserver savedPostsDisposableObserver);

    void getUserTimeLineTweets(String currentUserName, DisposableObserver<String> getUserTimeline);

    /**
     * Unlike its neighbours this takes no observer, so callers get no signal of completion or
     * failure and cannot chain further work on it.
     */
    void updateUserTweetsAndTimeLineTweets(List<String> tweetsList, List<String> timeLineTweets, String currentUserName);

    /**
     * The edit-profile presenter reads the Uri in onNext and writes the profile only in
     * onComplete, so it depends on onNext arriving before completion.
     */
    void uploadProfileImages(byte[] bytes, String profileImageName, String userName, DisposableObserver<Uri> getUploadedProfileURI);

    void UpdateTimeLineTweets(List<String> timeLineTweet, String userName, DisposableObserver updateTweet);

    void updateFirebaseToken(String firebaseToken, String currentUserName, DisposableObserver updateToken);

    void getUserNotificationID(String userName, DisposableObserver<String> getNotificationID);

    void updateNotificationID(String newNotificationID, String currentUserName, DisposableObserver updateNotoficationID);

    void searchUserName(String searchedUserName, DisposableObserver<UserNames> getSearchedUsername);

    void searchUserProfileNames(String searchedProfileNames, DisposableObserver<UserProfile> userProfileDisposableObserver);

    /**
     * The five price-alert update methods share one signature and differ only in their name
     * prefix; each takes the alert list for that prefix plus the user name.
     */
    void updateBittrexPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver);

    void updateCryptopiaPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver);

    void updateHitbtcPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver);

    void updateYobitPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver);

    void updateBinanceaPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver);

    void setProfileProtectedAccount(boolean isSwitch, String currentUserName, DisposableObserver protectedProfileDisposableObserver);

    void getWatchListTimeLine(String currentUserName, DisposableObserver<List<String>> getWatchListTimeLineTweets);

    void updateWatchListTweets(List<String> newWatchListTweets, String currentUserName, DisposableObserver setNewTimeLineTweets);

    void updateSavedPosts(List<String> updatedSavePostsList, String currentUserName, DisposableObserver savePostDisposableObserver);

    /**
     * The five currency update methods likewise share a shape, but their key parameter is named
     * userID in some and currentUserToken in others, so check the implementation for which
     * identifier it expects.
     */
    void updateBittrexCurrencies(List<String> symbols, String userID, DisposableObserver subscribeCurrencies);

    void updateCryptopiaCurrencies(List<String> symbols, String userID, DisposableObserver subscribeCurrencies);

    void updateHitbtcCurrecnies(List<String> symbols, String userID, DisposableObserver subscribeCurrencies);

    void updateYobitCurrencies(List<String> listOfCurrencies, String currentUserToken, DisposableObserver subscribeCurrencies);

    void updateBinanceCurrecies(List<String> listOfCurrencies, String currentUserToken, DisposableObserver subscribeCurrencies);

    /**
     * Takes the content Uri, the StorageMetadata to attach and the name to store it under, and
     * reports a Uri back through the observer.
     */
    void uploadVideo(Uri videoUri, StorageMetadata metadata, String videoName, DisposableObserver<Uri> videoUrl);
}
