/*
 * Searches for users as the text changes, in two stages. Hits on user names are collected and each
 * is resolved to a profile; after that a profile-name search adds its results, skipping user ids
 * already listed, and a SearchfriendsAdapter shows the list. Each new query clears the results and
 * disposes the previous query's observers through one CompositeDisposable. Each observer checks
 * isDisposed, so late replies from an older query are dropped. profileLookups counts finished
 * profile lookups so the second stage starts only after the first is done.
 */
package com.aldedor.cryptoertalk.friends;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.UserDataSource;
import com.aldedor.cryptoertalk.data.user_data.models.UserNames;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.friends.adapters.SearchfriendsAdapter;
import com.aldedor.cryptoertalk.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsFragment extends Fragment {
    RecyclerView recyclerTweets;
    ProgressBar progressBar;
    EditText editSearch;
    UserDataSource userRepo;
    /**
     * Results from both stages collect here, and this is the list handed to the adapter.
     */
    List<UserProfile> profiles;
    /**
     * User-name hits with a user id; its size is the number of lookups profileLookups must reach.
     */
    List<UserNames> userNames;
    /**
     * The "user_profile" argument, passed on to the adapter.
     */
    UserProfile myProfile;
    // The running search's observers, and how many of its profile lookups have completed
    CompositeDisposable searches = new CompositeDisposable();
    int profileLookups;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_friends, container, false);
        recyclerTweets = v.findViewById(R.id.search_recycler_friend);
        progressBar = v.findViewById(R.id.search_friend_progressbar);
        editSearch = v.findViewById(R.id.search_friend_edit_search);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerTweets.setLayoutManager(mLayoutManager);
        recyclerTweets.setItemAnimator(new DefaultItemAnimator());
        return v;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FriendsActivity also hosts this screen; only MainActivity has the back arrow call.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showBackInToolBar(true);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userRepo = Injection.provideUserDataRepo();
        myProfile = getArguments().getParcelable("user_profile");
        profiles = new ArrayList<>();
        userNames = new ArrayList<>();

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(final Editable name) {
                // Only queries of 3 or more characters search: typing "ab" changes nothing, while
                // "abc" starts a search and hides the list until it completes.
                if(editSearch.getText().toString().length() > 2) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerTweets.setVisibility(View.GONE);
                    // A new search drops the old results and disposes the earlier search's
                    // observers, which then ignore its late replies.
                    searches.clear();
                    // The counter restarts at zero because it is compared with the new query's
                    // userNames.size().
                    profileLookups = 0;
                    userNames.clear();
                    if(profiles != null) {
                        profiles.clear();
                    }

                    // Adds profiles found by profile name, skipping ones already listed
                    final DisposableObserver<UserProfile> searchProfileObserver = new DisposableObserver<UserProfile>() {
                        @Override
                        public void onNext(UserProfile value) {
                            if (isDisposed()) return;
                            boolean isExists = false;
                            for(UserProfile user : profiles) {
                                if(value.getUserID().equalsIgnoreCase(user.getUserID())) {
                                    isExists = true;
                                    break;
                                }
                            }
                            if(!isExists) {
                                profiles.add(value);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            // An error shows the list again with whatever profiles were already
                            // found and reports the message.
                            progressBar.setVisibility(View.GONE);
                            recyclerTweets.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        @Override
                        public void onComplete() {
                            if (isDisposed()) return;
                            progressBar.setVisibility(View.GONE);
                            recyclerTweets.setVisibility(View.VISIBLE);
                            // The adapter is created only here, after the profile-name search, so
                            // user-name results alone are never shown.
                            recyclerTweets.setAdapter(new SearchfriendsAdapter(profiles, getActivity(), myProfile));
                        }
                    };

                    // Gets the profile for each user-name hit. When every lookup has completed, the
                    // profile-name search runs next.
                    final DisposableObserver<UserProfile> profileObserver = new DisposableObserver<UserProfile>() {
                        @Override
                        public void onNext(UserProfile value) {
                            // null when the user name has no profile
                            if (!isDisposed() && value != null)
                                profiles.add(value);
                        }
                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            recyclerTweets.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onComplete() {
                            // This fires once all lookups have completed, whether or not each
                            // gave a profile.
                            if(!isDisposed() && ++profileLookups == userNames.size()) {
                                userRepo.searchUserProfileNames(name.toString(), searchProfileObserver);
                            }
                        }
                    };

                    // Stage one: collects user-name hits, then starts one profile lookup for each,
                    // or goes straight to stage two when there are none.
                    final DisposableObserver<UserNames> userNameObserver = new DisposableObserver<UserNames>() {
                        @Override
                        public void onNext(UserNames value) {
                            // Only hits with a user id are looked up and counted.
                            if(!isDisposed() && value != null && value.getUserID() != null) {
                                userNames.add(value);
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            recyclerTweets.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        @Override
                        public void onComplete() {
                            if (isDisposed()) return;
                            if(userNames != null && userNames.size() > 0) {
                                for (UserNames name : userNames) {
                                    // This test matches the filter in onNext, so every stored hit
                                    // gets a lookup and the count can reach userNames.size().
                                    if (name != null && name.getUserID() != null) {
                                        userRepo.checkIsUserHasProfile(name.getUserID(), profileObserver);
                                    }
                                }
                            }
                            else {
                                // With no user-name hits, the profile-name search runs at once, so
                                // a query that matches only profile names still shows results.
                                userRepo.searchUserProfileNames(name.toString(), searchProfileObserver);
                            }
                        }
                    };
                    // All three observers are registered before the first request, so the next
                    // query's clear() disposes every one of them.
                    searches.addAll(searchProfileObserver, profileObserver, userNameObserver);
                    // Only this call starts the search; the other two observers run as later
                    // stages from completion callbacks.
                    userRepo.searchUserName(name.toString(), userNameObserver);
                }
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard and consumes the action, because typing
                // already drives the search.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(editSearch, getActivity());
                    return true;
                }
                return false;
            }
        });
    }
}
