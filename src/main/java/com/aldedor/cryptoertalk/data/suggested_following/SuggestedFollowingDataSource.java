/*
 * Steps for suggesting users to follow. Their types let the watch-list IDs from the first call
 * feed the second call, and the IDs from the second call feed the profile lookup in the third.
 */
package com.aldedor.cryptoertalk.data.suggested_following;

import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public interface SuggestedFollowingDataSource
{
    void getUserWatchListForUser(String userId, DisposableObserver<List<String>> disposableObserver);
    void getSuggestedFollowingUsers(String userId,List<String> watchListForUser, DisposableObserver<List<String>> disposableObserver);
    void getSuggestFollowingUsersProfiles(List<String> suggestedIds, DisposableObserver<List<UserProfile> > disposableObserver);
}
