/*
 * Shows the saved-posts screen: a list, an empty-state text and a progress bar, with a presenter
 * created once the activity exists. The presenter drives the screen. Its start asks for the
 * profile from the fragment's arguments, the loading calls swap the spinner and the list, and
 * showSavedPosts fills the list or shows the empty text. Each navigation callback builds a
 * destination fragment with a Bundle of the keys that screen reads, then passes it to
 * Utils.showFragment under a fixed tag.
 */
package com.aldedor.cryptoertalk.saved_posts;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.saved_posts.adapters.SavedPostsAdapter;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.utils.Utils;

import java.util.List;

public class SavedPostsFragment extends Fragment implements SavedPostsContract.View {

    /**
     * Assigned by the presenter's constructor through setPresenter, not directly in this class.
     */
    private SavedPostsContract.Presenter mPresenter;
    TextView emptySavedPostsText;
    RecyclerView savedPostsRecycler;
    ProgressBar savedPostProgress;
    public SavedPostsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        android.view.View view = inflater.inflate(R.layout.fragment_saved_posts, container, false);
        emptySavedPostsText = view.findViewById(R.id.saved_posts_txt_empty);
        savedPostsRecycler = view.findViewById(R.id.saved_posts_recycler);
        savedPostProgress = view.findViewById(R.id.savedpst_progressbar);

        // A LinearLayoutManager lays the saved posts out as a vertical list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        savedPostsRecycler.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The new presenter is not stored here; its constructor calls setPresenter, and that is
        // what makes mPresenter non-null for the next line.
        new SavedPostsPresenter(this, Injection.provideUserDataRepo(), Injection.provideAddTweetsRepo());
        mPresenter.start();

        ((MainActivity)getActivity()).showBackInToolBar(true);
    }

    @Override
    public void setPresenter(SavedPostsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getUserPorfile() {
        // The fragment must be created with arguments holding a UserProfile under "user_profile";
        // that profile starts the whole load.
        mPresenter.setUserProfile(getArguments().getParcelable("user_profile"));
    }

    @Override
    public void showSavedPosts(List<TweetsUserModelView> listOfTweets, String userID) {
        // A null or empty list hides the recycler and shows the empty text instead. A non-empty
        // list gets a fresh adapter on each call, with the presenter passed in so row actions
        // reach it.
        if (listOfTweets != null && listOfTweets.size() != 0) {
            savedPostsRecycler.setAdapter(new SavedPostsAdapter(listOfTweets,
                    getActivity(),
                    userID,
                    mPresenter));
        } else {
            savedPostsRecycler.setVisibility(android.view.View.GONE);
            emptySavedPostsText.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void showSavePostsError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTrendsTweetsFragment(String title, String hashtagID, UserProfile profile) {
        // The trends screen reads the profile, the hashtag ID and the hashtag title from these
        // three keys.
        Fragment fragment = new TrendsTweetsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        bundle.putString("hashTag_ID", hashtagID);
        bundle.putString("hashTag_title", title);
        fragment.setArguments(bundle);
        // The toolbar title below is switched to the search title because this call opens the
        // trends screen.
        Utils.showFragment(fragment, "search", getActivity());

        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.search_title));
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView modelView, UserProfile userProfile) {
        Fragment fragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tweet_data", modelView);
        // The comments screen gets the current user's ID under its own key as well as inside the
        // full profile.
        bundle.putString("profile_id", userProfile.getUserID());
        bundle.putParcelable("user_profile", userProfile);
        fragment.setArguments(bundle);
        Utils.showFragment(fragment, "comment", getActivity());
    }

    @Override
    public void showOtherProfile(String userId, UserProfile mProfile) {
        // Another user's profile needs both the viewer's profile and the ID of the user being
        // viewed.
        Fragment fragment = new OthersProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", mProfile);
        bundle.putString("other_user_id", userId);
        fragment.setArguments(bundle);
        Utils.showFragment(fragment, "other_profile", getActivity());
    }

    @Override
    public void showMyProfile(UserProfile profile) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        Fragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        Utils.showFragment(fragment, "profile", getActivity());
    }

    @Override
    public void addTweetsSuccessfully() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tweets_added_successfully1), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressBar() {
        // The spinner and the list are shown one at a time: the spinner replaces the recycler
        // here, and hidePorgressBar reverses it.
        savedPostProgress.setVisibility(android.view.View.VISIBLE);
        savedPostsRecycler.setVisibility(android.view.View.GONE);
    }

    @Override
    public void hidePorgressBar() {
        savedPostProgress.setVisibility(android.view.View.GONE);
        savedPostsRecycler.setVisibility(android.view.View.VISIBLE);
    }
}
