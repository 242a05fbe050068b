/*
 * Shows a user's own profile and a paged list of their tweets as the view half of ProfileContract.
 * onActivityCreated builds a ProfilePresenter, starts it with the "user_profile" argument and
 * wires the click and scroll listeners. Pages are requested by getMyTwwets on resume, on scrolling
 * to the end and after a tweet is added. They come back through showMyTweets or
 * showGetTweetsError, which clear the isLoading flag that stops the scroll listener from asking
 * for overlapping pages. Other callbacks open follow-on fragments and pass the profile in their
 * arguments.
 */
package com.aldedor.cryptoertalk.profile;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsDialogFragment;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.edit_profile.EditProfileFragment;
import com.aldedor.cryptoertalk.friends.FriendsFragment;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.adapters.MyTweetsAdapter;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements ProfileContract.View, AddTweetsDialogFragment.TweetsAddedSuccessfullyCallback {

    /**
     * Assigned only in setPresenter; every click, scroll and resume path calls through it.
     */
    private ProfileContract.Presenter mPresenter;
    ImageView imgProfile;
    TextView txtFullName, txtUserName, txtEditProfile, txtBio, txtFollowers, txtFollowings;
    ImageButton btnAddTweets;
    RecyclerView myTweetsRecycler;
    LinearLayoutManager mLayoutManager;
    /**
     * Backing list for the adapter: null means the next page builds a new list and adapter,
     * non-null means pages are appended.
     */
    List<TweetsUserModelView> listProfileTweets;
    MyTweetsAdapter adapter;
    ProgressBar progressBar;
    /**
     * True while a page request is outstanding; set before each scroll-triggered request, cleared
     * when a page or an error arrives.
     */
    private boolean isLoading = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        imgProfile = (ImageView) v.findViewById(R.id.profile_img);
        txtFullName = (TextView) v.findViewById(R.id.profile_txt_full_name);
        txtUserName = (TextView) v.findViewById(R.id.profile_txt_user_name);
        txtEditProfile = (TextView) v.findViewById(R.id.profile_edit_profile_btn);
        txtBio = (TextView) v.findViewById(R.id.profile_txt_bio);
        txtFollowers = (TextView) v.findViewById(R.id.profile_txt_followers);
        txtFollowings = (TextView) v.findViewById(R.id.profile_txt_followings);
        btnAddTweets = (ImageButton) v.findViewById(R.id.profile_add_btn_tweets);
        progressBar = v.findViewById(R.id.profile_progressbar);

        myTweetsRecycler = v.findViewById(R.id.profile_tweets_recycler);
        // Resets the shared static index and nulls the list, the same pair of steps
        // onTweetsAddedSuccessfully takes before reloading from scratch.
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        listProfileTweets = null;
        mLayoutManager = new LinearLayoutManager(getActivity());
        myTweetsRecycler.setLayoutManager(mLayoutManager);
        myTweetsRecycler.setItemAnimator(new DefaultItemAnimator());


        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The new presenter is not stored from this expression, yet mPresenter is read on the next
        // line, so it must reach setPresenter before this constructor returns.
        new ProfilePresenter(this, Injection.provideAddTweetsRepo(), Injection.provideUserDataRepo());
        mPresenter.start((UserProfile) getArguments().getParcelable("user_profile"));
        txtEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.editProfile();
            }
        });


        btnAddTweets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.addTweetsClciked();
            }
        });


        // Marks the load that onResume starts after this method as in flight, so scroll callbacks
        // during that first load issue no second request.
        isLoading = true;


        myTweetsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging trigger: with 5 children on screen, the first at position 15 and 20 items
                // in total, 5 + 15 >= 20 means the last item is showing, so another page is
                // requested.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                if (!isLoading) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // findFirstVisibleItemPosition returns -1 when no position is visible; no
                        // request is made then.
                        if (pastVisibleItems >= 0) {
                            isLoading = true;
                            progressBar.setVisibility(View.VISIBLE);
                            mPresenter.getMyTwwets();

                        }
                    }
                }
            }
        });
        ((MainActivity) getActivity()).showBackInToolBar(true);


        txtFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendsFragment fragment = new FriendsFragment();
                Bundle b = new Bundle();
                // Re-reads this fragment's own argument, so the friends list opens for the profile
                // this screen was created with; "type" picks followers here and following below.
                b.putParcelable("user_profile", (UserProfile) getArguments().getParcelable("user_profile"));
                b.putString("type", "followers");
                fragment.setArguments(b);
                Utils.showFragment(fragment, "followers", getActivity());

            }
        });

        txtFollowings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendsFragment fragment = new FriendsFragment();
                Bundle b = new Bundle();
                b.putParcelable("user_profile", (UserProfile) getArguments().getParcelable("user_profile"));
                b.putString("type", "following");
                fragment.setArguments(b);
                Utils.showFragment(fragment, "followings", getActivity());

            }
        });

        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.nav_my_profile));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the list and requests a page on every resume; listProfileTweets is not cleared
        // here, so if it already exists the page is appended to it.
        showProgressDialog();
        mPresenter.getMyTwwets();

    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showUserImage(String url) {
        // A null or empty url leaves the image view as it was.
        if (url != null && !url.isEmpty()) {
            Picasso.with(getActivity()).load(url).into(imgProfile);
        }

    }

    @Override
    public void showUserName(String userName) {
        // Prefixes the handle, so "crypto" is shown as "@crypto".
        txtUserName.setText("@" + userName);
    }

    @Override
    public void showBio(String Bio) {
        txtBio.setText(Bio);
    }

    @Override
    public void showFollowers(int count) {
        // Count, a space, then the localized title; 12 becomes "12 " followed by the
        // followers_title string.
        txtFollowers.setText(count + " " + getActivity().getResources().getString(R.string.followers_title));
    }

    @Override
    public void showFollowings(int count) {
        txtFollowings.setText(count + " " + getResources().getString(R.string.following_title));
    }

    @Override
    public void showFullName(String fullName) {
        txtFullName.setText(fullName);
    }

    @Override
    public void showEditProfileFragment(UserProfile user) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle b = new Bundle();
        b.putParcelable("user_profile", user);
        fragment.setArguments(b);
        Utils.showFragment(fragment, "edit_profile", getActivity());
    }

    @Override
    public void showAddTweetsFragment(UserProfile user) {
        AddTweetsDialogFragment dialogFragment = new AddTweetsDialogFragment();
        Bundle b = new Bundle();
        b.putParcelable("user_profile", user);
        dialogFragment.setArguments(b);
        dialogFragment.show(getActivity().getFragmentManager(), "AddTweets");
        // With this callback in place, a successful add runs onTweetsAddedSuccessfully, which
        // reloads the list from the first page.
        dialogFragment.setCallback(ProfileFragment.this);

    }

    @Override
    public void showGetTweetsError(String error) {
        // A failed page ends the load as a delivered one does: paging can fire again and the list
        // hidden by showProgressDialog comes back.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        myTweetsRecycler.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

    }

    @Override
    public void showMyTweets(List<TweetsUserModelView> tweets, String userName) {
        isLoading = false;
        hideProgressDialog();
        // First page after a reset: the page is copied into a new list and an adapter that also
        // holds the presenter. Later pages are appended and the whole adapter is refreshed.
        if (listProfileTweets == null) {
            listProfileTweets = new ArrayList<>(tweets);
            adapter = new MyTweetsAdapter(listProfileTweets, getActivity(), userName, mPresenter);
            myTweetsRecycler.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            myTweetsRecycler.setVisibility(View.VISIBLE);
        } else {
            listProfileTweets.addAll(tweets);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgressDialog() {
        progressBar.setVisibility(View.VISIBLE);
        myTweetsRecycler.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
        myTweetsRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void retweetError(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void addTweetsSuccessfully() {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tweets_added_successfully1), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTweetsAddedSuccessfully() {
        // Discards the list and resets the index so the next showMyTweets builds a new adapter
        // instead of appending to the old one.
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        listProfileTweets = null;
        showProgressDialog();
        mPresenter.getMyTwwets();
    }

    @Override
    public void tweetsSavedSuccessfully() {
        Toast.makeText(getActivity(), R.string.tweets_saved_successfully_message1, Toast.LENGTH_LONG).show();
    }

    @Override
    public void shareTweet(String url, ShareActionProvider mShareActionProvider) {

        // Sends the url as plain text through an ACTION_SEND intent that is started directly.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);

    }

    @Override
    public void showTrendsTweetsFragment(String name, String hashTagId, UserProfile userProfile) {
        Fragment fragment = new TrendsTweetsFragment();
        Bundle b = new Bundle();
        b.putParcelable("user_profile", userProfile);
        b.putString("hashTag_ID", hashTagId);
        b.putString("hashTag_title", name);
        fragment.setArguments(b);
        Utils.showFragment(fragment, "search", getActivity());

    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsModelView, UserProfile userProfile) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle b = new Bundle();
        b.putParcelable("tweet_data", tweetsModelView);
        // userProfile must be non-null: its user ID is read here for "profile_id", next to the
        // full profile and the tweet.
        b.putString("profile_id", userProfile.getUserID());
        b.putParcelable("user_profile", userProfile);
        fragment.setArguments(b);
        Utils.showFragment(fragment, "comment", getActivity());
    }

    @Override
    public void showOtherProfile(String userID, UserProfile userProfile) {
        // The viewer's own profile travels under "user_profile" and the target's ID under
        // "other_user_id".
        Fragment fragment = new OthersProfileFragment();
        Bundle b = new Bundle();
        b.putParcelable("user_profile", userProfile);
        b.putString("other_user_id", userID);
        fragment.setArguments(b);
        Utils.showFragment(fragment, "other_profile", getActivity());

    }

    @Override
    public void showMyProfile(UserProfile user) {
        Bundle b = new Bundle();
        b.putParcelable("user_profile", user);
        // Pushes a fresh instance of this fragment for the given profile, which runs the create,
        // start and first-page sequence again.
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(b);
        Utils.showFragment(fragment, "profile", getActivity());
    }


}
