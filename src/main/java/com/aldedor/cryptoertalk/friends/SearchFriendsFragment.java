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

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches users by user name first and then by profile name, and lists each matching profile
 * once.
 */
public class SearchFriendsFragment extends Fragment {
    RecyclerView recyclerTweets;
    ProgressBar progressBar;
    EditText editSearch;
    UserDataSource userRepo;
    List<UserProfile> profiles;
    List<UserNames> userNames;
    UserProfile myProfile;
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
        MainActivity main = (MainActivity) getActivity();
        main.showBackInToolBar(true);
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
                // A search runs only from three characters on, and on every edit past that, with
                // no wait between keystrokes.
                if(editSearch.getText().toString().length() > 2) {
                    progressBar.setVisibility(View.VISIBLE);
                    recyclerTweets.setVisibility(View.GONE);
                    // Clearing here means a new search drops the old results, but replies from an
                    // earlier search can still be added to the new lists.
                    userNames.clear();
                    if(profiles != null) {
                        profiles.clear();
                    }

                    // Adds profiles found by profile name, skipping ones already listed
                    final DisposableObserver<UserProfile> searchProfileObserver = new DisposableObserver<UserProfile>() {
                        @Override
                        public void onNext(UserProfile value) {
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
                            progressBar.setVisibility(View.GONE);
                            recyclerTweets.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        @Override
                        public void onComplete() {
                            progressBar.setVisibility(View.GONE);
                            recyclerTweets.setVisibility(View.VISIBLE);
                            recyclerTweets.setAdapter(new SearchfriendsAdapter(profiles, getActivity(), myProfile));
                        }
                    };

                    // Gets the profile for each user-name hit. When the count matches the
                    // user-name count, the profile-name search runs next.
                    final DisposableObserver<UserProfile> profileObserver = new DisposableObserver<UserProfile>() {
                        @Override
                        public void onNext(UserProfile value) {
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
                            // This fires once all lookups have completed, provided each gave
                            // exactly one profile; otherwise the profile-name search never runs
                            // and the spinner stays.
                            if(profiles.size() == userNames.size()) {
                                userRepo.searchUserProfileNames(name.toString(), searchProfileObserver);
                            }
                        }
                    };

                    userRepo.searchUserName(name.toString(), new DisposableObserver<UserNames>() {
                        @Override
                        public void onNext(UserNames value) {
                            if(value != null) {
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
                            // With no user-name hits, the profile-name search runs straight away
                            // so results can still appear.
                            if(userNames != null && userNames.size() > 0) {
                                for (UserNames name : userNames) {
                                    // Entries without a user id are skipped, so the count can fall
                                    // short of userNames.size() and the size check in
                                    // profileObserver then never passes.
                                    if (name != null && name.getUserID() != null) {
                                        userRepo.checkIsUserHasProfile(name.getUserID(), profileObserver);
                                    }
                                }
                            }
                            else {
                                userRepo.searchUserProfileNames(name.toString(), searchProfileObserver);
                            }
                        }
                    });
                }
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because the text watcher has already
                // started the search.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(editSearch, getActivity());
                    return true;
                }
                return false;
            }
        });
    }
}
