/*
 * Shows the watch-list timeline as a paged RecyclerView and forwards user actions to a
 * WatchListFeedPresenter, which calls back through the contract's View methods. onActivityCreated
 * creates and starts the presenter. A scroll listener asks the presenter for another page when the
 * end of the list comes into view, and isLoading blocks repeat requests until showMyTweets or
 * showGetTweetsError clears it. The first page creates the adapter over a local list, and later
 * pages are appended to that list. After a dislike, report or add, resetTimeLine drops the list
 * and the shared index in Utils, so the reload starts as a first page.
 */
package com.aldedor.cryptoertalk.watchlist_timeline;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_interests.AddInterestsActivity;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.news_feed.adapters.TimeLineAdapter;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WatchListFeedFragment extends Fragment implements WatchListFeedContract.View {
    /**
     * Set only by setPresenter; every other method assumes it is already assigned.
     */
    WatchListFeedContract.Presenter mPresenter;
    RecyclerView recyclerTweets;
    /**
     * Null means no page has been shown yet; showMyTweets uses this to tell a first page from a
     * further one.
     */
    List<TweetsUserModelView> listWatchListTweets;
    ProgressBar progressBar;
    LinearLayoutManager mLayoutManager;
    /**
     * True while a page request is outstanding, so scrolling cannot start a second request for the
     * same page.
     */
    private boolean isLoading = false;
    private TimeLineAdapter mAdapter;

    public WatchListFeedFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu is called and the add-interests item
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        /**************add  fragment layout****************/

        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        recyclerTweets = (RecyclerView) view.findViewById(R.id.timeline_recycler_tweets);
        progressBar = (ProgressBar) view.findViewById(R.id.newFeed_progressbar);

        // A new view starts paging from the beginning, so the shared index in Utils and the local
        // list are reset together.
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        listWatchListTweets = null;

        //layout manager of recyclerView
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerTweets.setLayoutManager(mLayoutManager);

        //recycler View item has Animator
        recyclerTweets.setItemAnimator(new DefaultItemAnimator());

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // mPresenter is assigned only in setPresenter, so the start() call below relies on the new
        // presenter having called it.
        super.onActivityCreated(savedInstanceState);

        //create presenter
        new WatchListFeedPresenter(this, Injection.provideAddTweetsRepo(), Injection.provideUserDataRepo());

        //start the Presenter
        mPresenter.start();

        //show back button in Toolbar
        ((MainActivity) getActivity()).showBackInToolBar(true);

        //when fragments start
        isLoading = true;

        // isLoading was set true just before this, so no scroll request fires until the first page
        // or an error arrives.
        recyclerTweets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //calculate number of item already showed and remain
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                // Requests more once the last item is on screen. For example, with 5 children
                // visible from position 15 of 20 items, 5 + 15 = 20 >= 20 triggers a load. A
                // position of -1, reported when nothing is laid out, is excluded.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    // Set before the request so further scroll events during loading do not ask
                    // again.
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    mPresenter.getWatchListTweets();
                }
            }


        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.watch_list_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_add_interests:

                Intent addInterests = new Intent(getActivity(), AddInterestsActivity.class);
                // The cast decides which putExtra overload receives the generic getParcelable
                // result. The arguments must hold "user_profile", or a null extra is passed on.
                addInterests.putExtra("user_profile", (Parcelable) getArguments().getParcelable("user_profile"));

                startActivity(addInterests);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void setPresenter(WatchListFeedContract.Presenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void getUserData() {
        //get user profile and send it to Presenter
        mPresenter.setUserProfile((UserProfile) getArguments().getParcelable("user_profile"));
    }

    @Override
    public void showTimeLineError(String error) {
        // Errors can arrive after the fragment has left its activity, when no toast can be shown.
        if(getActivity() != null)
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }



    @Override
    public void showGetTweetsError(String message) {
        //the page will not arrive, so scrolling may ask for it again
        isLoading = false;
        hideProgressDialog();
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    //the presenter reloads the watch list from the first page after a write, so the shown list
    //and the page index are dropped first; otherwise the reload would be taken as the next page
    private void resetTimeLine() {
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        if (mAdapter != null) {
            mAdapter.clearListTweets();
        }
        listWatchListTweets = null;
        // Scroll paging stays blocked until the reloaded first page reaches showMyTweets.
        isLoading = true;
    }

    @Override
    public void showMyTweets(List<TweetsUserModelView> tweetsUserModels, String profileID) {
        // Clearing the flag here allows the next scroll to the end to request another page.
        isLoading = false;

        /*****************show RecyclerView with tweets information*************/
        hideProgressDialog();

        //the first page of tweets
        if(listWatchListTweets == null) {
            // Copies the page into a list the adapter holds. Later pages are added to this same
            // list, so the adapter sees them after notifyDataSetChanged.
            listWatchListTweets = new ArrayList<>(tweetsUserModels);
            // The presenter is handed to the adapter so item actions reach it directly.
            mAdapter = new TimeLineAdapter(listWatchListTweets, getActivity(), profileID, mPresenter, false, null);
            recyclerTweets.setAdapter(mAdapter);
        }

        //adding more tweets to list of tweets
        else {
            // For example, a first page of 10 and a second of 10 leave 20 items, and the whole
            // list is redrawn.
            listWatchListTweets.addAll(tweetsUserModels);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgressDialog() {
        // The list is hidden while the bar shows; hideProgressDialog reverses both.
        progressBar.setVisibility(View.VISIBLE);
        recyclerTweets.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
        recyclerTweets.setVisibility(View.VISIBLE);
    }

    @Override
    public void retweetError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    @Override
    public void tweetSavedSuccessfully() {
        Toast.makeText(getActivity(), getString(R.string.tweets_saved_successfully_message1), Toast.LENGTH_LONG).show();
    }

    @Override
    public void sharetTweet(String content) {
        // Offers the text to any app that accepts a plain-text ACTION_SEND.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        startActivity(share);
    }

    @Override
    public void tweetDisLiked() {
        // The presenter reloads after a dislike, so the shown list is dropped first.
        resetTimeLine();
        Toast.makeText(getActivity(), R.string.disliked_tweet_message1, Toast.LENGTH_LONG).show();
    }

    @Override
    public void tweetReported() {
        resetTimeLine();

        Toast.makeText(getActivity(), R.string.tweet_reported_message1, Toast.LENGTH_LONG).show();
    }

    @Override
    public void addTweetsSuccessfully() {
        // getActivity() must be non-null here for the resources lookup.
        resetTimeLine();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tweets_added_successfully1), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTrendsTweetsFragment(String hashTagTitle, String hashTagID, UserProfile myUserProfile) {
        TrendsTweetsFragment trendsTweets = new TrendsTweetsFragment();

        Bundle bundle = new Bundle();
        // The target fragment reads the user profile and the hashtag id and title under these
        // keys.
        bundle.putParcelable("user_profile", myUserProfile);
        bundle.putString("hashTag_ID", hashTagID);
        bundle.putString("hashTag_title", hashTagTitle);


        trendsTweets.setArguments(bundle);


        // The "search" tag is passed to Utils.showFragment with the activity.
        Utils.showFragment(trendsTweets, "search", getActivity());

        //set search in Toolbar title
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.search_title));
    }

    @Override
    public void showOtherProfile(String userID, UserProfile myUserProfiile) {
        /*****************create new fragment and add to back stack*************/
        OthersProfileFragment fragment = new OthersProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myUserProfiile);
        // The other user's id travels beside the viewer's own profile.
        bundle.putString("other_user_id", userID);
        fragment.setArguments(bundle);


        Utils.showFragment(fragment, "other_profile", getActivity());

    }

    @Override
    public void showMyProfile(UserProfile myUserProfiile) {
        //send user profile

        Bundle bundle = new Bundle();
        // The profile fragment receives only the viewer's own profile.
        bundle.putParcelable("user_profile", myUserProfiile);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);


        Utils.showFragment(fragment, "profile", getActivity());
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsUserModelView, UserProfile myUserProfile) {
        /*****************show comments fragment*************/
        CommentsFragment commentsFragment = new CommentsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("tweet_data", tweetsUserModelView);
        // myUserProfile must be non-null, since its id is read here as well as passed whole.
        bundle.putString("profile_id", myUserProfile.getUserID());
        bundle.putParcelable("user_profile", myUserProfile);
        commentsFragment.setArguments(bundle);


        Utils.showFragment(commentsFragment, "comment", getActivity());
    }
}
