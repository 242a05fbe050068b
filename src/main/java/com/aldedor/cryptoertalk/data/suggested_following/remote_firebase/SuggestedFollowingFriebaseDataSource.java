/*
 * Reads Firebase Realtime Database to build follow suggestions. A user's WatchListCurrencies node
 * supplies a list of user IDs, and the profiles node is scanned to turn the chosen IDs into
 * UserProfile objects. Each method attaches a one-shot listener and reports through the caller's
 * observer. The two list fields are shared by all calls on the same instance.
 */
package com.aldedor.cryptoertalk.data.suggested_following.remote_firebase;

import com.aldedor.cryptoertalk.data.suggested_following.SuggestedFollowingDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class SuggestedFollowingFriebaseDataSource implements SuggestedFollowingDataSource {

    /**
     * Recreated at the start of each profile lookup and filled by that lookup's callback. The list
     * emitted to the observer is this same object.
     */
    List<UserProfile> lstOfProfiles;
    List<String> suggestedFollwoingUsers;
    /**
     * Signals onNext with the list but never onComplete, so an observer that waits for completion
     * will not receive it from this method.
     */
    @Override
    public void getUserWatchListForUser(String userId, final DisposableObserver<List<String>> disposableObserver) {
        FirebaseDatabase.getInstance().getReference().child("WatchListCurrencies")
                .child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives null here, and then an empty list is sent.
                WatchListCurrencies watchListCurrencies = dataSnapshot.getValue(WatchListCurrencies.class);
                disposableObserver.onNext(watchListCurrencies != null ? watchListCurrencies.getListofUserIds() : new ArrayList<String>());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                disposableObserver.onError(databaseError.toException());
            }
        });
    }

    /**
     * Reads the watch list of currentUserId and emits a copy of its IDs through onNext only, with
     * no onComplete.
     */
    @Override
    public void getSuggestedFollowingUsers(final String currentUserId, final List<String> userIds, final DisposableObserver<List<String>> disposableObserver) {
        suggestedFollwoingUsers = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("WatchListCurrencies")
                .child(currentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                    WatchListCurrencies watchListCurrencies = dataSnapshot.getValue(WatchListCurrencies.class);
                List<String> lstStringUsers = new ArrayList<>();

                // Copies into a new list so the emitted list is separate from the mapped object's
                // list; a missing node leaves it empty.
                for (String item : watchListCurrencies != null ? watchListCurrencies.getListofUserIds() : new ArrayList<String>())
                {
                    lstStringUsers.add(item);
                }
                disposableObserver.onNext(lstStringUsers);

                for (DataSnapshot child : dataSnapshot.getChildren())
                {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                disposableObserver.onError(databaseError.toException());
            }
        });



    }

    @Override
    public void getSuggestFollowingUsersProfiles(List<String> suggestedIds, final DisposableObserver<List<UserProfile>> disposableObserver) {
        // Reads the whole profiles node at once and keeps each profile whose userID matches one of
        // the suggested IDs, ignoring case.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        lstOfProfiles = new ArrayList<>();
        databaseReference.child("profiles").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot item : dataSnapshot.getChildren())
                {
                    UserProfile userProfile = item.getValue(UserProfile.class);
                    for (String otherId : suggestedIds)
                    {
                        // The break stops at the first match, so a profile is added once even if
                        // its ID repeats in suggestedIds. For example, suggestedIds ["abc", "XYZ",
                        // "abc"] with profiles "ABC", "def" and "xyz" gives [ABC, xyz], in the
                        // order of the profiles node rather than the order of suggestedIds.
                        if (userProfile.getUserID().equalsIgnoreCase(otherId))
                        {
                            lstOfProfiles.add(userProfile);
                            break;
                        }
                    }
                }
                // An empty suggestedIds list, or one with no matches, still emits an empty list
                // before onComplete.
                disposableObserver.onNext(lstOfProfiles);
                disposableObserver.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                disposableObserver.onError(databaseError.toException());
            }
        });
    }
}
