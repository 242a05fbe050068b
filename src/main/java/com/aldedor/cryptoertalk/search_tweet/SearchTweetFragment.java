/*
 * Runs the search screen as the View half of the search contract: it inflates one list, a progress
 * bar, a search field and an empty-search label, then builds its presenter and starts it with the
 * profile passed in the fragment's arguments. Typing drives the search: each edit that leaves
 * three or more characters shows the progress bar and hands the text to the presenter. The View
 * methods below are the presenter's ways to answer, and the single list shows either trends or
 * tweet results depending on which adapter was set last. Each navigation method packs a Bundle and
 * gives a new fragment and a tag to Utils.showFragment.
 */
package com.aldedor.cryptoertalk.search_tweet;

import android.app.Fragment;
import android.content.Intent;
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
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.news_feed.adapters.TimeLineAdapter;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.search_tweet.adapter.TrendsAdapter;
import com.aldedor.cryptoertalk.utils.Utils;

import java.util.List;

public class SearchTweetFragment extends Fragment implements SearchTweetContract.View {

    /**
     * View references filled in onCreateView; they stay null until then, so no contract method may
     * run before the view exists.
     */
    RecyclerView recyclerTweets;
    ProgressBar progressBar;
    /**
     * Null until onActivityCreated constructs the presenter; both adapters receive this same
     * reference.
     */
    SearchTweetContract.Presenter mPresenter;
    EditText editSearch;
    TextView emptySearch;


    public SearchTweetFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tweet, container, false);
        recyclerTweets = (RecyclerView) view.findViewById(R.id.search_recycler_tweets);
        progressBar = (ProgressBar) view.findViewById(R.id.search_tweet_progressbar);
        editSearch = (EditText) view.findViewById(R.id.search_tweet_edit_search);
        emptySearch = (TextView) view.findViewById(R.id.text_empty_search);


        // Only layout and animation are set here; an adapter arrives later from setListTrends or
        // setTweets.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerTweets.setLayoutManager(linearLayoutManager);
        recyclerTweets.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter registers itself through setPresenter
        new SearchTweetPresenter(this, Injection.provideAddTweetsRepo(), Injection.provideUserDataRepo());
        // start needs mPresenter already assigned, which is why construction comes first; the
        // arguments must carry a "user_profile" Parcelable, the same one setTweets reads again.
        mPresenter.start((UserProfile) getArguments().getParcelable("user_profile"));

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches start at three characters: typing "b" and "bt" does nothing, while
                // "btc" calls searchTweeet. Every later edit that still leaves three or more
                // characters, including deleting back down to three, starts another search, and
                // dropping below three leaves the last results on screen.
                if (editSearch.getText().toString().length() > 2) {
                    showProgressBar();
                    mPresenter.searchTweeet(editSearch.getText().toString());
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Search key only closes the keyboard, since the query already went out from
                // afterTextChanged; true marks that action handled, and false leaves any other
                // action to default handling.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    Utils.hideKeyboard(editSearch,getActivity());
                    return true;
                }
                return false;
            }
        });
        ((MainActivity)getActivity()).showBackInToolBar(true);
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.search_title));


    }

    @Override
    public void setPresenter(SearchTweetContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showProgressBar() {
        // Progress and the list are shown one at a time: one is visible while the other is gone.
        progressBar.setVisibility(View.VISIBLE);
        recyclerTweets.setVisibility(View.GONE);

    }

    @Override
    public void hideProgressBar() {
        // Brings the list back even if showEmptySearch had hidden it; the empty label keeps
        // whatever visibility it had.
        progressBar.setVisibility(View.GONE);
        recyclerTweets.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListTrends(List<HashTagTitle> hashTagTitles) {
        // Replaces the list's current adapter, so trend rows and tweet rows never appear together.
        recyclerTweets.setAdapter(new TrendsAdapter(hashTagTitles, mPresenter, getActivity()));
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setTweets(List<TweetsUserModelView> tweets,String userId) {
        // Undoes showEmptySearch before filling the list; the progress bar is left as it is.
        recyclerTweets.setVisibility(View.VISIBLE);
        emptySearch.setVisibility(View.GONE);

        // The profile comes from the arguments again rather than from a parameter, so it stays the
        // one given at start.
        recyclerTweets.setAdapter(new TimeLineAdapter(tweets, getActivity(),userId, mPresenter, true, (UserProfile) getArguments().getParcelable("user_profile")));
    }

    @Override
    public void showTweetTrendFragment(String trendTitle,String trendId, UserProfile userProfile) {
        // Both trend navigation methods build the same three-key Bundle and open
        // TrendsTweetsFragment under the "search" tag.
        Fragment fragment = new TrendsTweetsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile",userProfile);
        args.putString("hashTag_ID",trendId);
        args.putString("hashTag_title",trendTitle);
        fragment.setArguments(args);
        Utils.showFragment(fragment,"search",getActivity());

    }

    @Override
    public void shareTweet(String content) {
        // Sends the content as an implicit plain-text send, started directly without a chooser.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    @Override
    public void showTrendsTweetFragment(String trendTitle, String hashTagId, UserProfile userProfile) {
        Fragment fragment = new TrendsTweetsFragment();
        Bundle args = new Bundle();
        args.putParcelable("user_profile",userProfile);
        args.putString("hashTag_ID",hashTagId);
        args.putString("hashTag_title",trendTitle);
        fragment.setArguments(args);
        Utils.showFragment(fragment,"search",getActivity());
    }

    @Override
    public void showOtherProfile(String otherUserID, UserProfile currentUser) {
        OthersProfileFragment fragment = new OthersProfileFragment();
        Bundle args = new Bundle();
        // The viewer's own profile travels along with the ID of the profile to show.
        args.putParcelable("user_profile",currentUser);
        args.putString("other_user_id",otherUserID);
        fragment.setArguments(args);
        Utils.showFragment(fragment,"other_profile",getActivity());
    }

    @Override
    public void showMyProfile(UserProfile profile) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        Fragment fragmentHolder = new ProfileFragment();
        fragmentHolder.setArguments(bundle);
        Utils.showFragment(fragmentHolder,"profile",getActivity());
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetsUserModelView, UserProfile userProfile) {
        CommentsFragment fragmentHolder = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tweet_data", tweetsUserModelView);
        // userProfile must be non-null here: its ID is stored on its own as "profile_id" as well
        // as inside the whole profile.
        bundle.putString("profile_id", userProfile.getUserID());
        bundle.putParcelable("user_profile", userProfile);
        fragmentHolder.setArguments(bundle);
        Utils.showFragment(fragmentHolder,"comment",getActivity());
    }

    @Override
    public void tweetSavedSuccessfully() {
        Toast.makeText(getActivity(), getString(R.string.tweets_saved_successfully_message1), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showEmptySearch() {
        // Swaps the list for the empty label; the progress bar keeps its current state.
        recyclerTweets.setVisibility(View.GONE);
        emptySearch.setVisibility(View.VISIBLE);
    }
}
