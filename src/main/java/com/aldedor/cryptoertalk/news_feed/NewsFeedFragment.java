/*
 * Shows the signed-in user's timeline page by page and turns the presenter's callbacks into
 * screens, toasts and new fragments. The presenter is built in onActivityCreated and becomes
 * mPresenter before start is called. User actions go to it, and results come back through the
 * NewsfeedContract.View methods. Paging state is split between isLoading, listTimeLineTweets and
 * the static Utils.LAST_TIMELINE_ELEMENT_INDEX, which other code can also read or write.
 * resetTimeLine clears all three together, so the next showMyTweets starts a fresh list. The
 * fragment reads a "user_profile" parcelable from its arguments, and every screen it opens gets a
 * user profile under that same key.
 */
package com.aldedor.cryptoertalk.news_feed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.add_tweets.AddTweetsDialogFragment;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.news_feed.adapters.TimeLineAdapter;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.search_tweet.SearchTweetFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListFeedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the signed-in user's timeline in pages, with the search box, the add-tweet button
 * and a menu item that opens the watch-list feed.
 */
public class NewsFeedFragment extends Fragment implements NewsfeedContract.View, AddTweetsDialogFragment.TweetsAddedSuccessfullyCallback {
    /**
     * Null until onActivityCreated builds the presenter; every click listener and the scroll
     * listener call it, so none of them may be attached earlier.
     */
    NewsfeedContract.Presenter mPresenter;
    RecyclerView recyclerTweets;
    /**
     * A null value means the next page starts a new list and adapter instead of being appended;
     * once built, it is the list handed to mAdapter.
     */
    List<TweetsUserModelView> listTimeLineTweets;
    ProgressBar progressBar;
    TextView editSearch;
    ImageButton btnAddTweets;
    LinearLayoutManager mLayoutManager;
    /**
     * True while a page request is out, so the scroll listener asks for at most one page at a
     * time; showMyTweets clears it.
     */
    private boolean isLoading = false;
    private TimeLineAdapter mAdapter;

    public NewsFeedFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, and the watch-list item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed, container, false);
        recyclerTweets = (RecyclerView) view.findViewById(R.id.timeline_recycler_tweets);
        progressBar = (ProgressBar) view.findViewById(R.id.newFeed_progressbar);
        editSearch = (TextView) view.findViewById(R.id.news_feed_edit_search);
        btnAddTweets = (ImageButton) view.findViewById(R.id.timeline_add_btn_tweets);

        // Paging restarts from the first element whenever the view is rebuilt
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        // Paired with the index reset above: a null list makes the first showMyTweets after the
        // rebuild create a new adapter instead of appending to one from the old view.
        listTimeLineTweets = null;

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerTweets.setLayoutManager(mLayoutManager);
        recyclerTweets.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the presenter hands itself to this view through setPresenter
        new NewsfeedPresenter(this, Injection.provideAddTweetsRepo(), Injection.provideUserDataRepo());

        // Must follow the presenter's construction, since that is what assigns mPresenter.
        mPresenter.start();

        // the home screen shows the drawer icon, not the back arrow
        ((MainActivity) getActivity()).showBackInToolBar(false);

        editSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.editSearchClicked();
            }
        });

        btnAddTweets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.addTweetsClciked();
            }
        });

        // Starts true so no scroll can request a page before showMyTweets has delivered one and
        // cleared the flag.
        isLoading = true;

        recyclerTweets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //calculate number of item already showed and remain
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                // Loads once the last item is on screen. Example: with 20 items, the first visible
                // at position 15 and 5 visible, 15 + 5 = 20 >= 20, so the next page is requested;
                // with the first visible at 14 it waits. The >= 0 check skips
                // RecyclerView.NO_POSITION (-1), which is returned when no item is laid out.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    isLoading = true;
                    // Only the bar is shown, unlike showProgressDialog, so the rows already loaded
                    // stay visible while the next page comes in.
                    progressBar.setVisibility(View.VISIBLE);
                    mPresenter.getMyTweets();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_feed_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_watch_list:
                WatchListFeedFragment watchListFeed = new WatchListFeedFragment();
                Bundle bundle = new Bundle();
                // Passes on the same profile this fragment was given, so the watch-list feed works
                // for the same user.
                bundle.putParcelable("user_profile", getArguments().getParcelable("user_profile"));
                watchListFeed.setArguments(bundle);

                Utils.showFragment(watchListFeed, "watch_list", getActivity());
                ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.watch_list_title));
                // Returning true marks the item as handled, so it is not passed further.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setPresenter(NewsfeedContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Handing the argument profile to setUserProfile restarts the feed at its first page;
     * onTweetsAddedSuccessfully uses it that way right after a reset.
     */
    @Override
    public void getUserData() {
        //get user profile and send it to Presenter
        mPresenter.setUserProfile((UserProfile) getArguments().getParcelable("user_profile"));
    }

    /**
     * The presenter reloads the feed from the first page after a write, so the shown list and the
     * page index are dropped first; otherwise the reload would be appended as the next page.
     */
    private void resetTimeLine() {
        Utils.LAST_TIMELINE_ELEMENT_INDEX = 0;
        if (mAdapter != null) {
            mAdapter.clearListTweets();
        }
        listTimeLineTweets = null;
        // Keeps the scroll listener from requesting a page until the reloaded first page arrives.
        isLoading = true;
    }

    @Override
    public void showGetTweetsError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showTimeLineError(String error) {
        // The error can come back after the fragment has left its activity; getActivity then
        // returns null and the toast is skipped.
        if (getActivity() != null)
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    /**
     * The first call after a reset copies the page into a new list and adapter; later calls append
     * to that list. The copy is needed because the presenter clears its own list for the next page.
     */
    @Override
    public void showMyTweets(List<TweetsUserModelView> tweets, String myUserID) {
        // Cleared first so scrolling can request the next page again.
        isLoading = false;
        hideProgressDialog();

        if (listTimeLineTweets == null) {
            listTimeLineTweets = new ArrayList<>(tweets);
            mAdapter = new TimeLineAdapter(listTimeLineTweets, getActivity(), myUserID, mPresenter, true,
                    (UserProfile) getArguments().getParcelable("user_profile"));
            recyclerTweets.setAdapter(mAdapter);
        } else {
            listTimeLineTweets.addAll(tweets);
            // notifyDataSetChanged rebinds every row after the append, not only the new range.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgressDialog() {
        // Hides the list during a full load; the scroll listener shows only the bar instead.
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
        // An implicit text/plain ACTION_SEND lets the system offer any app that accepts shared
        // text.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        startActivity(share);
    }

    @Override
    public void tweetDisLiked() {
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
        resetTimeLine();
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tweets_added_successfully1), Toast.LENGTH_LONG).show();
    }

    /**
     * A tweet posted from the compose dialog reloads the feed from the top.
     */
    @Override
    public void onTweetsAddedSuccessfully() {
        // Order matters: resetting first means the page loaded through getUserData becomes a new
        // list instead of an append.
        resetTimeLine();
        getUserData();
    }

    @Override
    public void showSearchScreen(UserProfile myUserProfile) {
        SearchTweetFragment searchTweet = new SearchTweetFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myUserProfile);
        searchTweet.setArguments(bundle);

        // Search and trend screens are both shown under the tag "search".
        Utils.showFragment(searchTweet, "search", getActivity());
    }

    @Override
    public void showAddTweetsFragment(UserProfile myUserProfile) {
        AddTweetsDialogFragment dialogFragment = new AddTweetsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myUserProfile);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getActivity().getFragmentManager(), "AddTweets");
        // The dialog reports a posted tweet back through onTweetsAddedSuccessfully on this
        // fragment.
        dialogFragment.setCallback(NewsFeedFragment.this);
    }

    @Override
    public void showTrendsTweetsFragment(String hashTagTitle, String hashTagID, UserProfile myUserProfile) {
        TrendsTweetsFragment trendsTweets = new TrendsTweetsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myUserProfile);
        bundle.putString("hashTag_ID", hashTagID);
        bundle.putString("hashTag_title", hashTagTitle);
        trendsTweets.setArguments(bundle);

        Utils.showFragment(trendsTweets, "search", getActivity());

        //set search in Toolbar title
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.search_title));
    }

    @Override
    public void showOtherProfile(String userID, UserProfile myUserProfile) {
        OthersProfileFragment fragment = new OthersProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myUserProfile);
        bundle.putString("other_user_id", userID);
        fragment.setArguments(bundle);

        Utils.showFragment(fragment, "other_profile", getActivity());
    }

    @Override
    public void showMyProfile(UserProfile myUserProfile) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", myUserProfile);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);

        Utils.showFragment(fragment, "profile", getActivity());
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsModel, UserProfile myUserProfile) {
        CommentsFragment commentsFragment = new CommentsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("tweet_data", tweetsModel);
        // The user ID is passed on its own as "profile_id" and also inside the profile, so
        // myUserProfile must not be null here.
        bundle.putString("profile_id", myUserProfile.getUserID());
        bundle.putParcelable("user_profile", myUserProfile);
        commentsFragment.setArguments(bundle);

        Utils.showFragment(commentsFragment, "comment", getActivity());
    }
}
