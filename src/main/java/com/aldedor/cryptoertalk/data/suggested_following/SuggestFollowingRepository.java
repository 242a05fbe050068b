/*
 * Passes each suggested-following call unchanged to the data source given to the constructor and
 * keeps no state of its own. Results come back through the observers the caller supplies, and
 * their timing is set by that source.
 */
package com.aldedor.cryptoertalk.data.suggested_following;

import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class SuggestFollowingRepository implements SuggestedFollowingDataSource {
    /**
     * Holds the source passed to the constructor; any SuggestedFollowingDataSource implementation
     * can be given here.
     */
    SuggestedFollowingDataSource suggesFollowingFirebaseDataSource;
    public SuggestFollowingRepository(SuggestedFollowingDataSource suggestedFollowingDataSource)
    {
        this.suggesFollowingFirebaseDataSource = suggestedFollowingDataSource;
    }


    @Override
    public void getUserWatchListForUser(String userId, DisposableObserver<List<String>> disposableObserver) {
        suggesFollowingFirebaseDataSource.getUserWatchListForUser(userId,disposableObserver);
    }

    @Override
    public void getSuggestedFollowingUsers(String userId, List<String> watchListForUser, DisposableObserver<List<String>> disposableObserver) {
        suggesFollowingFirebaseDataSource.getSuggestedFollowingUsers(userId,watchListForUser, disposableObserver);
    }

    @Override
    public void getSuggestFollowingUsersProfiles(List<String> suggestedIds, DisposableObserver<List<UserProfile>> disposableObserver) {
        suggesFollowingFirebaseDataSource.getSuggestFollowingUsersProfiles(suggestedIds,disposableObserver);
    }
}
