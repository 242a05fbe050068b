/*
 * Shows a list of followers or followings. On each resume it fetches the user ids for the "type"
 * argument, resolves each id to a profile through checkIsUserHasProfile, and sets a FriendsAdapter
 * once it has as many profiles as ids. The own-user types read ids for mProfile and also store the
 * list on MainActivity.myProfile; the "others_" types read ids for the user id in the
 * "others_profile" argument. As the adapter's unfollow callback, it removes an id from the own
 * followers list, saves the shorter list and reloads by calling onResume again. It can be hosted
 * by FriendsActivity or MainActivity, and toolbar calls are made only for MainActivity.
 */
package com.aldedor.cryptoertalk.friends;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.friends.adapters.FriendsAdapter;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment implements FriendsAdapter.UnFollowFriendCallback {
    RecyclerView recyclerFriends;
    ProgressBar progressBar;
    EditText editSearch;
    FloatingActionButton btnAddFriends;
    FriendsAdapter adapter;
    UserProfile mProfile;
    /**
     * True only for the "followers" type; it is passed to the adapter and gates unFollowFriend.
     */
    boolean isFollowers = false;
    /**
     * Ids from the latest list reply; the completion check compares against its size, and
     * unFollowFriend edits and saves it.
     */
    List<String> listOfFriends;
    /**
     * Profiles resolved from listOfFriends, replaced by a new list on each onResume.
     */
    List<UserProfile> friends;
    UserDataSource userRepo;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_friends, container, false);
        recyclerFriends = v.findViewById(R.id.friends_recycler);
        progressBar = v.findViewById(R.id.friends_progressbar);
        editSearch = v.findViewById(R.id.friends_edit_search);
        btnAddFriends = v.findViewById(R.id.friends_add_btn);

        recyclerFriends.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up here, before onResume runs, because onResume reads userRepo and mProfile.
        userRepo = Injection.provideUserDataRepo();
        mProfile = getArguments().getParcelable("user_profile");

        btnAddFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is shown only in the MainActivity branch below; FriendsActivity
                // builds its own from its intent.
                Fragment fragment = new SearchFriendsFragment();
                Bundle args = new Bundle();
                args.putParcelable("user_profile", mProfile);
                args.putString("type", getArguments().getString("type"));
                fragment.setArguments(args);

                // FriendsActivity shows the search in its own container; MainActivity's frame is
                // filled through Utils.showFragment.
                if (getActivity() instanceof FriendsActivity)
                    ((FriendsActivity) getActivity()).showSearchFragment();
                else
                    Utils.showFragment(fragment, "search_followers", getActivity());
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FriendsActivity also hosts this fragment and sets its own title, so the toolbar calls
        // here and in onResume are for a MainActivity host only.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showBackInToolBar(true);
    }
    @Override
    public void onResume() {
        super.onResume();
        // A fresh list on every resume, so a reload after an unfollow does not add to the old
        // profiles.
        friends = new ArrayList<>();

        // Builds the list once every friend id has been resolved to a profile
        final DisposableObserver<UserProfile> friendsObserver = new DisposableObserver<UserProfile>() {
            @Override
            public void onNext(UserProfile value) {
                friends.add(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Example: with 3 ids, the adapter is built only on a completion after 3 profiles
                // have arrived; a completion after 2 builds nothing.
                if(friends.size() == listOfFriends.size()) {
                    Log.d("Friends", "size1: " + friends.size());
                    adapter = new FriendsAdapter(friends, getActivity(), isFollowers, FriendsFragment.this, mProfile);
                    recyclerFriends.setAdapter(adapter);
                }
            }
        };
        // The "type" argument must be set or this throws; a value matching none of the four
        // branches starts no request and leaves the list empty.
        if(getArguments().getString("type").equalsIgnoreCase("followers")) {
            isFollowers = true;
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.followers_title));
            userRepo.getFollowers(mProfile.getUserID(), new DisposableObserver<List<String>>() {
                @Override
                public void onNext(List<String> value) {
                    listOfFriends = value;
                    // Only the own-user branches write the reply to the shared
                    // MainActivity.myProfile.
                    MainActivity.myProfile.setLstOfFollowers(listOfFriends);
                    // A null reply starts no lookups, and an empty one starts none either, so the
                    // adapter is not set in those cases.
                    if(listOfFriends != null) {
                        for (String id : listOfFriends) {
                            userRepo.checkIsUserHasProfile(id, friendsObserver);
                        }
                    }
                }
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onComplete() {
                }
            });
        }
        else if(getArguments().getString("type").equalsIgnoreCase("following")) {
            isFollowers = false;
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.following_title));
            userRepo.getFollowings(mProfile.getUserID(), new DisposableObserver<List<String>>() {
                @Override
                public void onNext(List<String> value) {
                    listOfFriends = value;
                    MainActivity.myProfile.setLstOfFollowings(listOfFriends);
                    if(listOfFriends != null) {
                        for (String id : listOfFriends) {
                            userRepo.checkIsUserHasProfile(id, friendsObserver);
                        }
                    }
                }
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onComplete() {
                }
            });
        }

        else if(getArguments().getString("type").equalsIgnoreCase("others_following")) {
            isFollowers = false;
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.following_title));
            // Another user's lists take their id from the "others_profile" argument instead of
            // mProfile.
            userRepo.getFollowings(getArguments().getString("others_profile"), new DisposableObserver<List<String>>() {
                @Override
                public void onNext(List<String> value) {
                    listOfFriends = value;
                    if(listOfFriends != null) {
                        for (String id : listOfFriends) {
                            userRepo.checkIsUserHasProfile(id, friendsObserver);
                        }
                    }
                }
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onComplete() {
                }
            });
        }
        else if(getArguments().getString("type").equalsIgnoreCase("others_followers")) {
            // isFollowers stays false here, so unFollowFriend does nothing for another user's
            // followers.
            isFollowers = false;
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.followers_title));
            userRepo.getFollowers(getArguments().getString("others_profile"), new DisposableObserver<List<String>>() {
                @Override
                public void onNext(List<String> value) {
                    listOfFriends = value;
                    if(listOfFriends != null) {
                        for (String id : listOfFriends) {
                            userRepo.checkIsUserHasProfile(id, friendsObserver);
                        }
                    }
                }
                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onComplete() {
                }
            });
        }

    }
    /**
     * Only the own followers can be removed; for followings and another user's followers this
     * does nothing.
     */
    @Override
    public void unFollowFriend(String frnd) {
        if(isFollowers) {
            // The loop runs over a copy, so removing from listOfFriends inside it does not throw
            // ConcurrentModificationException; every id that matches case-insensitively is
            // removed.
            for(String id : new ArrayList<String>(listOfFriends)) {
                if(id.equalsIgnoreCase(frnd)) {
                    listOfFriends.remove(id);
                }
            }
            // The profile gets the shorter list before the save, so the change shows locally even
            // if the save fails, which is not reported.
            mProfile.setLstOfFollowers(listOfFriends);
            userRepo.updateFollowers(listOfFriends, mProfile.getUserID(), new DisposableObserver() {
                @Override
                public void onNext(Object value) {
                }
                @Override
                public void onError(Throwable e) {
                }
                @Override
                public void onComplete() {
                    // After the save completes, the lists are cleared and onResume fetches the
                    // followers again; a new adapter is set when the new lookups finish.
                    listOfFriends.clear();
                    if(friends != null) {
                        friends.clear();
                    }
                    onResume();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
