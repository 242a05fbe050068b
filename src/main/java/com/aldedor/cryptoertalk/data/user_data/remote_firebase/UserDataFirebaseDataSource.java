/*
 * Stores and reads user records in Firebase Realtime Database, signs users in through Firebase
 * Auth and uploads media to Firebase Storage, reporting each outcome to an RxJava
 * DisposableObserver. Each public method builds a reference from the singleton instance, starts
 * one asynchronous operation, and from its completion callback calls onNext and onComplete on
 * success or onError on failure. Profile writes share two helpers, a one-child setValue and a
 * many-child updateChildren, both finished by a listener that signals only completion. Suggested
 * users chain three reads: the user's profile, the currency watch lists, then all profiles, each
 * started from the previous callback. The class holds no fields, so all state lives in the remote
 * stores.
 */
package com.aldedor.cryptoertalk.data.user_data.remote_firebase;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.PhoneNumbers;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase version of UserDataSource. Profiles are stored whole at profiles/<userID>, each update
 * writes the child named as the UserProfile property it sets; user names are registered at
 * UserNames/<userName> and phone numbers at PhoneNumbers/<phone>. The observer's methods are called
 * directly from the Firebase callbacks, so one observer may serve many calls and null means "not
 * found".
 */
public class UserDataFirebaseDataSource implements UserDataSource {

    /**
     * The user name is the key, so writing a name that is already registered replaces its record.
     * The observer receives the same object that was passed in, not a value read back from the
     * database.
     */
    @Override
    public void createNewUserName(final UserNames userName, final DisposableObserver<UserNames> userNamesDisposableObserver) {
        FirebaseDatabase.getInstance().getReference().child("UserNames")
                .child(userName.getUserName())
                .setValue(userName)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On success the value arrives before onComplete. On failure only onError
                        // is called, carrying the task's exception.
                        if (task.isSuccessful()) {
                            userNamesDisposableObserver.onNext(userName);
                            userNamesDisposableObserver.onComplete();
                        } else {
                            userNamesDisposableObserver.onError(task.getException());
                        }
                    }
                });
    }

    /**
     * The phone string becomes a path segment, so it must be a valid Realtime Database key.
     * Firebase rejects keys containing '.', '#', '$', '[' or ']'. As with user names, writing an
     * existing number replaces its record.
     */
    @Override
    public void createNewPhoneNumber(final PhoneNumbers phoneNumber, final DisposableObserver<PhoneNumbers> getCreatePhoneNumber) {
        FirebaseDatabase.getInstance().getReference().child("PhoneNumbers")
                .child(phoneNumber.getPhone())
                .setValue(phoneNumber)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            getCreatePhoneNumber.onNext(phoneNumber);
                            getCreatePhoneNumber.onComplete();
                        } else {
                            getCreatePhoneNumber.onError(task.getException());
                        }
                    }
                });
    }

    /**
     * Reads the single node UserNames/<userName> once. A taken name yields its decoded record, so
     * the caller tells free from taken by testing for null.
     */
    @Override
    public void checkIsUserNameExists(String userName, final DisposableObserver<UserNames> userNames) {
        FirebaseDatabase.getInstance().getReference().child("UserNames")
                .child(userName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // null when the name is free
                        userNames.onNext(dataSnapshot.getValue(UserNames.class));
                        userNames.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        userNames.onError(databaseError.toException());
                    }
                });
    }

    /**
     * The parameter is used as the profile key. The chain ends in getProfiles, which is the only
     * step that emits the list, unless a read is cancelled or the early exit below is taken.
     */
    @Override
    public void getSuggestedUsers(final String userName, final DisposableObserver<List<UserProfile>> getSuggestedUsersList) {
        // Suggests the users who watch one of the currencies this user watches.
        FirebaseDatabase.getInstance().getReference().child("profiles").child(userName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        UserProfile myProfile = dataSnapshot.getValue(UserProfile.class);
                        // With no profile or no watched currencies there is nothing to match, so
                        // an empty list is emitted and the two later reads are skipped.
                        if (myProfile == null || myProfile.getLstOfWatchingCurrencies() == null) {
                            getSuggestedUsersList.onNext(new ArrayList<UserProfile>());
                            getSuggestedUsersList.onComplete();
                            return;
                        }
                        // Passes the same key along so that getWatchingUsers can leave the user
                        // out of their own suggestions.
                        getWatchingUsers(userName, myProfile.getLstOfWatchingCurrencies(), getSuggestedUsersList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getSuggestedUsersList.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Reads the whole WatchListCurrencies node and keeps the entries whose key is one of the
     * user's watched currency ids. It gathers their user ids, excluding the user and dropping
     * duplicates. Example: the user watches [c1, c2], c1 lists [a, me] and c2 lists [a, b]; the
     * result is [a, b].
     */
    private void getWatchingUsers(final String userId, final List<String> currencyIds, final DisposableObserver<List<UserProfile>> getSuggestedUsersList) {
        FirebaseDatabase.getInstance().getReference().child("WatchListCurrencies")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final List<String> userIds = new ArrayList<>();
                        for (DataSnapshot currencySnapshot : dataSnapshot.getChildren()) {
                            WatchListCurrencies currency = currencySnapshot.getValue(WatchListCurrencies.class);
                            // The key test comes first in the &&, so the user list of an unwatched
                            // currency is not read. Entries with no user list are skipped.
                            if (currencyIds.contains(currencySnapshot.getKey()) && currency.getListofUserIds() != null) {
                                for (String id : currency.getListofUserIds()) {
                                    // Ids are deduplicated on first sight, so the result keeps the
                                    // order in which the currency children and their lists were
                                    // iterated.
                                    if (!id.equals(userId) && !userIds.contains(id)) {
                                        userIds.add(id);
                                    }
                                }
                            }
                        }
                        // Runs even when userIds is empty, in which case getProfiles emits an
                        // empty list.
                        getProfiles(userIds, getSuggestedUsersList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getSuggestedUsersList.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Reads every profile and keeps those whose key appears in userIds. The result follows the
     * snapshot's child order, not the order of userIds. An id with no profile node simply produces
     * no entry.
     */
    private void getProfiles(final List<String> userIds, final DisposableObserver<List<UserProfile>> getSuggestedUsersList) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<UserProfile> profiles = new ArrayList<>();
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            if (userIds.contains(item.getKey())) {
                                profiles.add(item.getValue(UserProfile.class));
                            }
                        }
                        getSuggestedUsersList.onNext(profiles);
                        getSuggestedUsersList.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getSuggestedUsersList.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Emits one UserNames per child, then onComplete. An empty or missing node produces only
     * onComplete.
     */
    @Override
    public void getUserNames(final DisposableObserver<UserNames> getUserNames) {
        FirebaseDatabase.getInstance().getReference().child("UserNames")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            getUserNames.onNext(item.getValue(UserNames.class));
                        }
                        getUserNames.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getUserNames.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Same single-node read as the user-name check, under PhoneNumbers/<phoneNumber>.
     */
    @Override
    public void checkIsPhoneNumberExists(String phoneNumber, final DisposableObserver<PhoneNumbers> getPhoneNumber) {
        FirebaseDatabase.getInstance().getReference().child("PhoneNumbers")
                .child(phoneNumber)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // null when the number is free
                        getPhoneNumber.onNext(dataSnapshot.getValue(PhoneNumbers.class));
                        getPhoneNumber.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getPhoneNumber.onError(databaseError.toException());
                    }
                });
    }

    /**
     * The outcome is handled by AuthObserverListener, as in the two sign-in methods below.
     */
    @Override
    public void signInWithEmailAndPassword(String email, String password, DisposableObserver<FirebaseUser> getLoggedInUser) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new AuthObserverListener(getLoggedInUser));
    }

    @Override
    public void signInWithCredentials(AuthCredential credential, DisposableObserver<FirebaseUser> getLoggedInUser) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(new AuthObserverListener(getLoggedInUser));
    }

    /**
     * Creates the account. On success the observer receives the new FirebaseUser through the same
     * listener as sign-in.
     */
    @Override
    public void signUpWithEmailAndPassword(String email, String password, DisposableObserver<FirebaseUser> getCreatedUser) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new AuthObserverListener(getCreatedUser));
    }

    /**
     * Gives the signed-in user to the observer, then onComplete; a failed sign-in gives onError.
     */
    private static class AuthObserverListener implements OnCompleteListener<AuthResult> {

        /**
         * The observer that receives the signed-in user or the failure.
         */
        private final DisposableObserver<FirebaseUser> observer;

        AuthObserverListener(DisposableObserver<FirebaseUser> observer) {
            this.observer = observer;
        }

        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
            if (task.isSuccessful()) {
                // getResult is read only inside the success branch, because calling it on a failed
                // task throws instead of returning.
                observer.onNext(task.getResult().getUser());
                observer.onComplete();
            } else {
                observer.onError(task.getException());
            }
        }
    }

    /**
     * Runs synchronously from the locally known auth state. The observer is called on the caller's
     * thread before this method returns, unlike the other methods, which call back later.
     */
    @Override
    public void getCurrentUserAuth(DisposableObserver<FirebaseUser> getCurrentUser) {
        // null when nobody is signed in
        getCurrentUser.onNext(FirebaseAuth.getInstance().getCurrentUser());
        getCurrentUser.onComplete();
    }

    /**
     * Writes the whole profile with setValue, replacing every child already stored at
     * profiles/<userID>, including lists written by the update methods. The observer gets only
     * onComplete or onError.
     */
    @Override
    public void createNewUser(UserProfile myProfile, DisposableObserver createNewUser) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(myProfile.getUserID())
                .setValue(myProfile)
                .addOnCompleteListener(new CompleteObserverListener(createNewUser));
    }

    /**
     * The parameter is used as the profile key, the same key that createNewUser writes under.
     */
    @Override
    public void checkIsUserHasProfile(String userName, final DisposableObserver<UserProfile> getUserProfile) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(userName)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // null when the user has no profile
                        getUserProfile.onNext(dataSnapshot.getValue(UserProfile.class));
                        getUserProfile.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getUserProfile.onError(databaseError.toException());
                    }
                });
    }

    /**
     * The list replaces the stored one whole; a null list removes the child.
     */
    @Override
    public void updateListOfWatchingCurrencies(List<String> currentWatchedCurrencyCode, String userName, DisposableObserver setWatchedCurrencies) {
        updateProfileChild(userName, "lstOfWatchingCurrencies", currentWatchedCurrencyCode, setWatchedCurrencies);
    }

    @Override
    public void updateFollowing(List<String> followingList, String currentUserName, DisposableObserver observer) {
        // The list and its count go in one updateChildren call, so both change in one write.
        // Example: [u1, u2] stores numberOfFollowing 2. A null list deletes lstOfFollowings and
        // stores a count of 0.
        Map<String, Object> update = new HashMap<>();
        update.put("lstOfFollowings", followingList);
        update.put("numberOfFollowing", followingList == null ? 0 : followingList.size());
        updateProfileChildren(currentUserName, update, observer);
    }

    @Override
    public void updateFollowers(List<String> followersList, String userName, DisposableObserver observer) {
        // Same as updateFollowing, for the followers list and its count.
        Map<String, Object> update = new HashMap<>();
        update.put("lstOfFollowers", followersList);
        update.put("numberOfFollowers", followersList == null ? 0 : followersList.size());
        updateProfileChildren(userName, update, observer);
    }

    /**
     * Emits the stored list, or null when the profile has no lstOfFollowers child.
     */
    @Override
    public void getFollowers(String userName, DisposableObserver<List<String>> getListofUserFollowers) {
        getProfileList(userName, "lstOfFollowers", getListofUserFollowers);
    }

    @Override
    public void getFollowings(String userName, DisposableObserver<List<String>> getListofUserFollowings) {
        getProfileList(userName, "lstOfFollowings", getListofUserFollowings);
    }

    @Override
    public void setFollowingUsers(UserProfile userTobeFollowing, DisposableObserver setFollowingUsers) {
        // Only the follow fields and the timeline: the profile passed in may lack the other fields.
        Map<String, Object> update = new HashMap<>();
        // The counts are copied from the given profile as they are, not recomputed from the lists
        // the way updateFollowing does.
        update.put("lstOfFollowers", userTobeFollowing.getLstOfFollowers());
        update.put("numberOfFollowers", userTobeFollowing.getNumberOfFollowers());
        update.put("lstOfFollowings", userTobeFollowing.getLstOfFollowings());
        update.put("numberOfFollowing", userTobeFollowing.getNumberOfFollowing());
        // A key left out of an updateChildren map keeps its stored value, while a key mapped to
        // null would be deleted. Leaving the timeline out when it is null therefore keeps the
        // stored one.
        if (userTobeFollowing.getTweetsTimeLine() != null) {
            update.put("tweetsTimeLine", userTobeFollowing.getTweetsTimeLine());
        }
        // The target profile is found by the passed profile's own user id.
        updateProfileChildren(userTobeFollowing.getUserID(), update, setFollowingUsers);
    }

    /**
     * Emits the whole timeline list in one onNext. getUserTimeLineTweets reads the same child but
     * emits one element at a time.
     */
    @Override
    public void getUserTimeLine(String currentUserName, DisposableObserver<List<String>> getUserTimeLineTweets) {
        getProfileList(currentUserName, "tweetsTimeLine", getUserTimeLineTweets);
    }

    /**
     * Writes the same savedPosts child as updateSavedPosts.
     */
    @Override
    public void updateSavePosts(List<String> savedPostsList, String currentUsername, DisposableObserver savedPostsDisposableObserver) {
        updateProfileChild(currentUsername, "savedPosts", savedPostsList, savedPostsDisposableObserver);
    }

    /**
     * Emits each element of the stored tweetsTimeLine, then onComplete. Array-style children with
     * integer keys come back in ascending index order. A missing timeline produces only
     * onComplete.
     */
    @Override
    public void getUserTimeLineTweets(String currentUserName, final DisposableObserver<String> getUserTimeline) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(currentUserName).child("tweetsTimeLine")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            getUserTimeline.onNext(item.getValue(String.class));
                        }
                        getUserTimeline.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getUserTimeline.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Both lists are written in one atomic updateChildren call. No observer is attached, so the
     * caller is not told when the write finishes or whether it failed.
     */
    @Override
    public void updateUserTweetsAndTimeLineTweets(List<String> tweetsList, List<String> timeLineTweets, String currentUserName) {
        Map<String, Object> update = new HashMap<>();
        update.put("lstOfUserTweets", tweetsList);
        update.put("tweetsTimeLine", timeLineTweets);
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(currentUserName)
                .updateChildren(update);
    }

    /**
     * Stores the bytes at images/<userName>/<profileImageName>. Uploading again under the same
     * name replaces the earlier file, and the observer receives the file's download Uri.
     */
    @Override
    public void uploadProfileImages(byte[] bytes, String profileImageName, String userName, final DisposableObserver<Uri> getUploadedProfileURI) {
        // The reference is kept so that UploadObserverListener can ask the same location for its
        // download Uri once the upload ends.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                .child("images").child(userName).child(profileImageName);
        storageReference.putBytes(bytes)
                .addOnCompleteListener(new UploadObserverListener(storageReference, getUploadedProfileURI));
    }

    @Override
    public void uploadVideo(Uri videoUri, StorageMetadata metadata, String videoName, final DisposableObserver<Uri> videoUrl) {
        // The third argument is the user id (AddTweetsPresenter); the file keeps its own name.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference()
                .child("videos").child(videoName).child(videoUri.getLastPathSegment());
        // Uploads the local file with the given metadata. The result arrives through the same
        // listener as image uploads.
        storageReference.putFile(videoUri, metadata)
                .addOnCompleteListener(new UploadObserverListener(storageReference, videoUrl));
    }

    /**
     * After the upload, asks for the stored file's download Uri and gives it to the observer, then
     * onComplete.
     */
    private static class UploadObserverListener implements OnCompleteListener<UploadTask.TaskSnapshot> {

        /**
         * The uploaded file's location, used to ask for its download Uri.
         */
        private final StorageReference storageReference;
        private final DisposableObserver<Uri> observer;

        UploadObserverListener(StorageReference storageReference, DisposableObserver<Uri> observer) {
            this.storageReference = storageReference;
            this.observer = observer;
        }

        @Override
        public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
            // Returns after a failed upload so that no download Uri is requested for a file that
            // was not stored.
            if (!task.isSuccessful()) {
                observer.onError(task.getException());
                return;
            }
            // A second asynchronous step. onNext fires only after both the upload and the Uri
            // lookup succeed, and a failure in either step ends in onError.
            storageReference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> uriTask) {
                    if (uriTask.isSuccessful()) {
                        observer.onNext(uriTask.getResult());
                        observer.onComplete();
                    } else {
                        observer.onError(uriTask.getException());
                    }
                }
            });
        }
    }

    /**
     * Replaces tweetsTimeLine, the same child written by updateUserTweetsAndTimeLineTweets and
     * setFollowingUsers.
     */
    @Override
    public void UpdateTimeLineTweets(List<String> timeLineTweet, String userName, DisposableObserver updateTweet) {
        updateProfileChild(userName, "tweetsTimeLine", timeLineTweet, updateTweet);
    }

    /**
     * Stores the token as a single string child. A null token removes the child.
     */
    @Override
    public void updateFirebaseToken(String firebaseToken, String currentUserName, DisposableObserver updateToken) {
        updateProfileChild(currentUserName, "firebaseToken", firebaseToken, updateToken);
    }

    /**
     * Reads the child that updateNotificationID writes and emits it as one String.
     */
    @Override
    public void getUserNotificationID(String userName, final DisposableObserver<String> getNotificationID) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(userName).child("notificationsID")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // null when the user has no notification id yet
                        getNotificationID.onNext(dataSnapshot.getValue(String.class));
                        getNotificationID.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getNotificationID.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Writes the child that getUserNotificationID reads.
     */
    @Override
    public void updateNotificationID(String newNotificationID, String currentUserName, DisposableObserver updateNotoficationID) {
        updateProfileChild(currentUserName, "notificationsID", newNotificationID, updateNotoficationID);
    }

    /**
     * Scans every registered name and emits each one that contains the search text, ignoring case,
     * then onComplete. Example: "Al" becomes "al" and matches both "Sally" and "alan". An empty
     * search text matches every name, since contains("") is true.
     */
    @Override
    public void searchUserName(final String searchedUserName, final DisposableObserver<UserNames> getSearchedUsername) {
        FirebaseDatabase.getInstance().getReference().child("UserNames")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String key = searchedUserName.toLowerCase();
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            UserNames userNames = item.getValue(UserNames.class);
                            // Records without a name are skipped rather than matched.
                            if (userNames.getUserName() != null && userNames.getUserName().toLowerCase().contains(key)) {
                                getSearchedUsername.onNext(userNames);
                            }
                        }
                        getSearchedUsername.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getSearchedUsername.onError(databaseError.toException());
                    }
                });
    }

    /**
     * Same case-insensitive substring scan, this time over every profile's full name. Profiles
     * without a full name are skipped.
     */
    @Override
    public void searchUserProfileNames(final String searchedProfileNames, final DisposableObserver<UserProfile> userProfileDisposableObserver) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String key = searchedProfileNames.toLowerCase();
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            UserProfile userProfile = item.getValue(UserProfile.class);
                            if (userProfile.getFullName() != null && userProfile.getFullName().toLowerCase().contains(key)) {
                                userProfileDisposableObserver.onNext(userProfile);
                            }
                        }
                        userProfileDisposableObserver.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        userProfileDisposableObserver.onError(databaseError.toException());
                    }
                });
    }

    /**
     * This method and the four that follow each replace one exchange's price-alert list under its
     * own child of the profile. A null list removes that child.
     */
    @Override
    public void updateBittrexPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver) {
        updateProfileChild(currentUserName, "bittrexPriceAlerts", priceAlerts, priceAlertDisposableObserver);
    }

    @Override
    public void updateCryptopiaPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver) {
        updateProfileChild(currentUserName, "cryptopiaPriceAlerts", priceAlerts, priceAlertDisposableObserver);
    }

    @Override
    public void updateHitbtcPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver) {
        updateProfileChild(currentUserName, "hitbtcPriceAlerts", priceAlerts, priceAlertDisposableObserver);
    }

    @Override
    public void updateYobitPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver) {
        updateProfileChild(currentUserName, "yobitPriceAlerts", priceAlerts, priceAlertDisposableObserver);
    }

    @Override
    public void updateBinanceaPriceAlerts(List<String> priceAlerts, String currentUserName, DisposableObserver priceAlertDisposableObserver) {
        updateProfileChild(currentUserName, "binancePriceAlerts", priceAlerts, priceAlertDisposableObserver);
    }

    /**
     * Stores the flag as a boolean child that UserProfile reads back as protectedAccount.
     */
    @Override
    public void setProfileProtectedAccount(boolean isSwitch, String currentUserName, DisposableObserver protectedProfileDisposableObserver) {
        updateProfileChild(currentUserName, "protectedAccount", isSwitch, protectedProfileDisposableObserver);
    }

    /**
     * Emits the stored watchListTweets list in one onNext, or null when it is absent.
     */
    @Override
    public void getWatchListTimeLine(String currentUserName, DisposableObserver<List<String>> getWatchListTimeLineTweets) {
        getProfileList(currentUserName, "watchListTweets", getWatchListTimeLineTweets);
    }

    @Override
    public void updateWatchListTweets(List<String> newWatchListTweets, String currentUserName, DisposableObserver setNewTimeLineTweets) {
        updateProfileChild(currentUserName, "watchListTweets", newWatchListTweets, setNewTimeLineTweets);
    }

    @Override
    public void updateSavedPosts(List<String> updatedSavePostsList, String currentUserName, DisposableObserver savePostDisposableObserver) {
        updateProfileChild(currentUserName, "savedPosts", updatedSavePostsList, savePostDisposableObserver);
    }

    /**
     * This method and the four that follow write a symbol list to one exchange's child. The second
     * argument is used as the profile key in every case, whatever its parameter name.
     */
    @Override
    public void updateBittrexCurrencies(List<String> symbols, String userID, DisposableObserver subscribeCurrencies) {
        updateProfileChild(userID, "bittrexCurrencies", symbols, subscribeCurrencies);
    }

    @Override
    public void updateCryptopiaCurrencies(List<String> symbols, String userID, DisposableObserver subscribeCurrencies) {
        updateProfileChild(userID, "cryptopiaCurrencies", symbols, subscribeCurrencies);
    }

    @Override
    public void updateHitbtcCurrecnies(List<String> symbols, String userID, DisposableObserver subscribeCurrencies) {
        updateProfileChild(userID, "hitbtcCurrencies", symbols, subscribeCurrencies);
    }

    @Override
    public void updateYobitCurrencies(List<String> listOfCurrencies, String currentUserToken, DisposableObserver subscribeCurrencies) {
        updateProfileChild(currentUserToken, "yobitCurrencies", listOfCurrencies, subscribeCurrencies);
    }

    @Override
    public void updateBinanceCurrecies(List<String> listOfCurrencies, String currentUserToken, DisposableObserver subscribeCurrencies) {
        updateProfileChild(currentUserToken, "binanceCurrencies", listOfCurrencies, subscribeCurrencies);
    }

    /**
     * Writes profiles/<userId>/<property>, the key UserProfile reads the value back from.
     */
    private void updateProfileChild(String userId, String property, Object value, DisposableObserver observer) {
        // setValue replaces whatever was stored at the child, and a null value deletes it. The
        // value is typed Object so that lists, strings and booleans all share this path.
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(userId).child(property)
                .setValue(value)
                .addOnCompleteListener(new CompleteObserverListener(observer));
    }

    /**
     * Changes only the keys present in the map and leaves the profile's other children as they
     * are. A key mapped to null is deleted, and the whole map is applied as one atomic write.
     */
    private void updateProfileChildren(String userId, Map<String, Object> update, DisposableObserver observer) {
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(userId)
                .updateChildren(update)
                .addOnCompleteListener(new CompleteObserverListener(observer));
    }

    /**
     * Gives onNext(null) of a list that is not stored.
     */
    private void getProfileList(String userId, String property, final DisposableObserver<List<String>> observer) {
        // Reads one child of the profile once. The observer gets either the decoded list or null,
        // followed by onComplete.
        FirebaseDatabase.getInstance().getReference().child("profiles")
                .child(userId).child(property)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The anonymous GenericTypeIndicator subclass keeps the List<String>
                        // element type, which erasure would otherwise lose, so the snapshot can be
                        // decoded as a typed list.
                        observer.onNext(dataSnapshot.getValue(new GenericTypeIndicator<List<String>>() {
                        }));
                        observer.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        observer.onError(databaseError.toException());
                    }
                });
    }

    /**
     * onComplete when the write succeeded, onError otherwise.
     */
    private static class CompleteObserverListener implements OnCompleteListener<Void> {

        /**
         * Held as a raw type so that one listener can finish observers of any element type. It
         * calls only onComplete or onError, never onNext.
         */
        private final DisposableObserver observer;

        CompleteObserverListener(DisposableObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onComplete(@NonNull Task<Void> task) {
            // On success the observer gets onComplete alone, since a write has no value to pass
            // on.
            if (task.isSuccessful()) {
                observer.onComplete();
            } else {
                observer.onError(task.getException());
            }
        }
    }
}
