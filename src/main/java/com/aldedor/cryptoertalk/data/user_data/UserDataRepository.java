/*
 * Wraps a UserDataSource supplied by the constructor and forwards every user-related call to it
 * with the same arguments. The calls cover sign-in and sign-up, profile, user-name and
 * phone-number records, media uploads, timeline and watch-list tweet lists, follow lists,
 * notification and push tokens, and per-exchange currency and price-alert lists. The repository
 * adds no checks, caching or threading, so each call's result, error and timing depend on the
 * wrapped source and arrive through the observer passed in.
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

public class UserDataRepository implements UserDataSource {

    /**
     * This field is the repository's only state. The constructor sets it once and nothing replaces
     * it, so all calls go to the same source.
     */
    private UserDataSource userDataFirebaseSource;

    /**
     * Accepts any UserDataSource, so a different implementation can be passed in here without
     * changing the code that calls this repository.
     */
    public UserDataRepository(UserDataSource userDataFirebaseSource)
    {
        this.userDataFirebaseSource = userDataFirebaseSource;
    }

    /**
     * Returns void, so the signed-in FirebaseUser can be obtained only from the observer.
     */
    @Override
    public void signInWithCredentials(AuthCredential authCredential, DisposableObserver<FirebaseUser> disposableObserver) {
        userDataFirebaseSource.signInWithCredentials(authCredential,disposableObserver);
    }

    @Override
    public void signInWithEmailAndPassword(String email, String password, DisposableObserver<FirebaseUser> disposableObserver) {
        userDataFirebaseSource.signInWithEmailAndPassword(email,password,disposableObserver);
    }

    @Override
    public void signUpWithEmailAndPassword(String email, String password, DisposableObserver<FirebaseUser> disposableObserver) {
        userDataFirebaseSource.signUpWithEmailAndPassword(email,password,disposableObserver);
    }

    /**
     * The observer is a raw type, so any item it receives is untyped; the other raw-observer
     * methods below behave the same way.
     */
    @Override
    public void createNewUser(UserProfile userProfile, DisposableObserver disposableObserver) {
        userDataFirebaseSource.createNewUser(userProfile,disposableObserver);
    }

    @Override
    public void createNewUserName(UserNames userNames, DisposableObserver<UserNames> disposableObserver)
    {
        userDataFirebaseSource.createNewUserName(userNames,disposableObserver);
    }

    @Override
    public void setFollowingUsers(UserProfile userProfile, DisposableObserver disposableObserver)
    {
        userDataFirebaseSource.setFollowingUsers(userProfile,disposableObserver);
    }

    @Override
    public void getCurrentUserAuth(DisposableObserver<FirebaseUser> disposableObserver) {
        userDataFirebaseSource.getCurrentUserAuth(disposableObserver);
    }

    /**
     * The answer comes back as a UserProfile through the observer. How a missing profile is
     * reported is left to the source.
     */
    @Override
    public void checkIsUserHasProfile(String uid, DisposableObserver<UserProfile> disposableObserver) {
        userDataFirebaseSource.checkIsUserHasProfile(uid,disposableObserver);
    }


    /**
     * Like the profile check, this one reports through a typed observer, here with UserNames
     * items.
     */
    @Override
    public void checkIsUserNameExists(String userName, DisposableObserver<UserNames> disposableObserver) {
        userDataFirebaseSource.checkIsUserNameExists(userName,disposableObserver);
    }

    /**
     * The uploaded file's location comes back as a Uri through the observer. This layer passes the
     * byte array on without copying it.
     */
    @Override
    public void uploadProfileImages(byte[] data, final String imageName, final String userId, DisposableObserver<Uri> disposableObserver) {
        userDataFirebaseSource.uploadProfileImages(data,imageName,userId,disposableObserver);
    }

    /**
     * Takes a Uri to upload from and the StorageMetadata to attach, and the result is again a Uri
     * delivered through the observer.
     */
    @Override
    public void uploadVideo(Uri uri, StorageMetadata metaData, String userId, DisposableObserver<Uri> disposableObserver) {
        userDataFirebaseSource.uploadVideo(uri,metaData,userId,disposableObserver);
    }

    /**
     * Each emission carries a whole List of IDs, unlike getUserTimeLineTweets further down, which
     * emits single Strings.
     */
    @Override
    public void getUserTimeLine(String userId, DisposableObserver<List<String>> disposableObserver) {
        userDataFirebaseSource.getUserTimeLine(userId,disposableObserver);
    }

    @Override
    public void getWatchListTimeLine(String userId, DisposableObserver<List<String>> disposableObserver) {
        userDataFirebaseSource.getWatchListTimeLine(userId,disposableObserver);
    }

    /**
     * This is the only method here without an observer, so the caller gets no completion or error
     * signal from it.
     */
    @Override
    public void updateUserTweetsAndTimeLineTweets(List<String> userTweets, List<String> timeLineTweets, String userId) {
        userDataFirebaseSource.updateUserTweetsAndTimeLineTweets(userTweets,timeLineTweets,userId);
    }

    /**
     * Takes the full list to store, the user it belongs to and a raw observer; this layer passes
     * on the same list object without copying it.
     */
    @Override
    public void updateListOfWatchingCurrencies(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateListOfWatchingCurrencies(data,userId,disposableObserver);
    }

    /**
     * The capitalised name is declared that way in UserDataSource, so renaming it means changing
     * the interface and every implementation.
     */
    @Override
    public void UpdateTimeLineTweets(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.UpdateTimeLineTweets(data,userId,disposableObserver);
    }

    /**
     * updateSavePosts and updateSavedPosts forward to two separate source methods with the same
     * parameters. They are distinct at this layer, and the source decides what each one writes.
     */
    @Override
    public void updateSavePosts(List<String> data, String userID, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateSavePosts(data,userID,disposableObserver);
    }

    @Override
    public void setProfileProtectedAccount(boolean isProtected, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.setProfileProtectedAccount(isProtected,userId,disposableObserver);
    }

    @Override
    public void updateWatchListTweets(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateWatchListTweets(data,userId,disposableObserver);
    }

    /**
     * Takes no key, so which user names are emitted is decided entirely by the source.
     */
    @Override
    public void getUserNames(DisposableObserver<UserNames> disposableObserver) {
        userDataFirebaseSource.getUserNames(disposableObserver);
    }

    @Override
    public void updateFollowing(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateFollowing(data,userId,disposableObserver);
    }

    @Override
    public void getFollowings(String userId, DisposableObserver<List<String>> disposableObserver) {
        userDataFirebaseSource.getFollowings(userId,disposableObserver);
    }

    @Override
    public void getFollowers(String userID, DisposableObserver<List<String>> disposableObserver) {
        userDataFirebaseSource.getFollowers(userID,disposableObserver);
    }

    @Override
    public void updateSavedPosts(List<String> data, String userId, DisposableObserver disposableObserver)
    {
        userDataFirebaseSource.updateSavedPosts(data,userId,disposableObserver);
    }

    @Override
    public void updateNotificationID(String notificationId, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateNotificationID(notificationId,userId,disposableObserver);
    }

    /**
     * Emits the stored notification ID as a single String.
     */
    @Override
    public void getUserNotificationID(String userId, DisposableObserver<String> disposableObserver) {
        userDataFirebaseSource.getUserNotificationID(userId,disposableObserver);
    }

    @Override
    public void searchUserName(String key, DisposableObserver<UserNames> disposableObserver) {
        userDataFirebaseSource.searchUserName(key,disposableObserver);
    }

    @Override
    public void searchUserProfileNames(String userName, DisposableObserver<UserProfile> disposableObserver) {
        userDataFirebaseSource.searchUserProfileNames(userName,disposableObserver);
    }

    /**
     * Emits individual Strings rather than one List, unlike getUserTimeLine.
     */
    @Override
    public void getUserTimeLineTweets(String userId, DisposableObserver<String> disposableObserver) {
        userDataFirebaseSource.getUserTimeLineTweets(userId,disposableObserver);
    }

    /**
     * The phone-number check and create methods mirror the user-name pair, each typed to
     * PhoneNumbers.
     */
    @Override
    public void checkIsPhoneNumberExists(String phoneNumber, DisposableObserver<PhoneNumbers> disposableObserver) {
        userDataFirebaseSource.checkIsPhoneNumberExists(phoneNumber,disposableObserver);
    }

    @Override
    public void createNewPhoneNumber(PhoneNumbers phoneNumbers, DisposableObserver<PhoneNumbers> disposableObserver) {
        userDataFirebaseSource.createNewPhoneNumber(phoneNumbers,disposableObserver);
    }

    @Override
    public void updateFirebaseToken(String firebaseToken, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateFirebaseToken(firebaseToken,userId,disposableObserver);
    }

    /**
     * Suggestions arrive as one List of UserProfile objects, and the source chooses them for
     * currentId.
     */
    @Override
    public void getSuggestedUsers(String currentId, final DisposableObserver<List<UserProfile>> disposableObserver) {
        userDataFirebaseSource.getSuggestedUsers(currentId,disposableObserver);
    }

    @Override
    public void updateFollowers(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateFollowers(data,userId,disposableObserver);
    }

    /**
     * The five exchange currency updates that follow share one form: the full list of strings to
     * store, the owning user ID and a raw observer.
     */
    @Override
    public void updateCryptopiaCurrencies(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateCryptopiaCurrencies(data,userId,disposableObserver);
    }

    @Override
    public void updateBittrexCurrencies(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateBittrexCurrencies(data,userId,disposableObserver);
    }

    @Override
    public void updateHitbtcCurrecnies(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateHitbtcCurrecnies(data,userId,disposableObserver);
    }

    @Override
    public void updateBinanceCurrecies(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateBinanceCurrecies(data,userId,disposableObserver);
    }

    @Override
    public void updateYobitCurrencies(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateYobitCurrencies(data,userId,disposableObserver);
    }

    /**
     * The five price-alert updates have the same form as the currency updates, with one method and
     * one source call per exchange.
     */
    @Override
    public void updateCryptopiaPriceAlerts(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateCryptopiaPriceAlerts(data,userId,disposableObserver);
    }

    @Override
    public void updateBittrexPriceAlerts(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateBittrexPriceAlerts(data,userId,disposableObserver);
    }

    @Override
    public void updateHitbtcPriceAlerts(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateHitbtcPriceAlerts(data,userId,disposableObserver);
    }

    @Override
    public void updateBinanceaPriceAlerts(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateBinanceaPriceAlerts(data,userId,disposableObserver);
    }

    /**
     * Like the other price-alert methods, this one passes the list reference on to the source
     * without copying it.
     */
    @Override
    public void updateYobitPriceAlerts(List<String> data, String userId, DisposableObserver disposableObserver) {
        userDataFirebaseSource.updateYobitPriceAlerts(data,userId,disposableObserver);
    }
}
