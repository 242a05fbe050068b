/*
 * Shows the tweets for one hashtag, reusing the news feed layout, and opens other screens when the
 * presenter asks for them. onCreateView binds the views, and onActivityCreated builds a
 * TrendsTweetsPresenter, which hands itself back through setPresenter. start is then called with
 * the user profile, hashtag ID and hashtag title taken from the fragment arguments. From there the
 * presenter drives the screen through the view callbacks: toggling the progress bar, filling the
 * list, showing a currency rate, sharing, and swapping in profile, comment or hashtag fragments
 * through Utils.showFragment.
 */
package com.aldedor.cryptoertalk.search_tweet;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.news_feed.adapters.TimeLineAdapter;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;

import java.util.List;

public class TrendsTweetsFragment extends Fragment implements TrendsTweetsContract.View{
TrendsTweetsContract.Presenter mPresenter;
RecyclerView recyclerTweets;
ProgressBar progressBar;
TextView editSearch;
LinearLayout linearCurrentRate;
TextView txtCurrentRate,txtCurrency,txtUpdateDate;
TextView txtNoTweets;
ImageButton btnAddTweets;
    public TrendsTweetsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The shared news feed layout is inflated, so every view ID below comes from that layout
        // rather than one made for this screen.
        View view = inflater.inflate(R.layout.fragment_news_feed,container,false);
        recyclerTweets = view.findViewById(R.id.timeline_recycler_tweets);
        progressBar = view.findViewById(R.id.newFeed_progressbar);
        editSearch = view.findViewById(R.id.news_feed_edit_search);
        linearCurrentRate = view.findViewById(R.id.linear_current_rate);
        txtCurrentRate = view.findViewById(R.id.txt_current_rate);
        txtCurrency = view.findViewById(R.id.txt_current_currency);
        txtUpdateDate = view.findViewById(R.id.txt_current_rate_date);
        txtNoTweets = view.findViewById(R.id.timeline_no_tweets);
        btnAddTweets = view.findViewById(R.id.timeline_add_btn_tweets);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerTweets.setLayoutManager(linearLayoutManager);
        recyclerTweets.setItemAnimator(new DefaultItemAnimator());
        // The add-tweet button from the shared layout is hidden here, and no method in this
        // fragment makes it visible again.
        btnAddTweets.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the presenter hands itself to this view through setPresenter
        new TrendsTweetsPresenter(this, Injection.provideUserDataRepo(),
                Injection.provideAddTweetsRepo(),Injection.provideWatchListRepo(),Injection.provideCurrenctApi());

        // mPresenter is only non-null here because the constructor above calls setPresenter. The
        // arguments must carry user_profile, hashTag_ID and hashTag_title, which
        // showTrendsTweetFragment supplies.
        mPresenter.start((UserProfile)getArguments().getParcelable("user_profile")
                ,getArguments().getString("hashTag_ID"),getArguments().getString("hashTag_title"));

        ((MainActivity)getActivity()).showBackInToolBar(true);
        ((MainActivity)getActivity()).setToolbarTitle("#"+getArguments().getString("hashTag_title"));

    }

    @Override
    public void setPresenter(TrendsTweetsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showProgressBar() {
        // The progress bar and the tweet list are shown one at a time: this method shows the
        // spinner and hides the list, and hideProgressBar does the reverse.
        progressBar.setVisibility(View.VISIBLE);
        recyclerTweets.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        recyclerTweets.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListTweets(List<TweetsUserModelView> list,String currentUserID) {
        // A null or empty list shows the no-tweets text instead of the list. Otherwise a new
        // TimeLineAdapter replaces any earlier one on each call, with the presenter passed in as
        // its handler.
        if(list!=null && list.size()>0) {
            txtNoTweets.setVisibility(View.GONE);
            recyclerTweets.setVisibility(View.VISIBLE);
            recyclerTweets.setAdapter(new TimeLineAdapter(list, getActivity(), currentUserID,
                    mPresenter, true,null));
        } else {
            recyclerTweets.setVisibility(View.GONE);
            txtNoTweets.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(),error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void shareTweet(String url) {
        // A plain-text ACTION_SEND intent carries the URL as EXTRA_TEXT, so any app that accepts
        // shared text can receive it.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,url);
        share.setType("text/plain");
        startActivity(share);
    }

    @Override
    public void showTrendsTweetFragment(String hashTagTitle, String hashTagID, UserProfile userProfile) {
        // Opens a new instance of this fragment for another hashtag, using the same argument keys
        // that onActivityCreated reads back.
        Fragment trendsTweetsFragment = new TrendsTweetsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile",userProfile);
        bundle.putString("hashTag_ID",hashTagID);
        bundle.putString("hashTag_title",hashTagTitle);
        trendsTweetsFragment.setArguments(bundle);
        Utils.showFragment(trendsTweetsFragment,"search",getActivity());
        ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.search_title));
    }

    @Override
    public void showTrendsCurrencyRate(String tickerValue, String systemDate, String currencyTitle) {
        linearCurrentRate.setVisibility(View.VISIBLE);
        // The pair code is split after its third character and both halves are upper-cased, so
        // "btcusd" becomes "BTC/USD". A title shorter than three characters would throw
        // StringIndexOutOfBoundsException.
        currencyTitle = currencyTitle.substring(0,3).toUpperCase()+"/"+currencyTitle.substring(3).toUpperCase();
        txtCurrency.setText(currencyTitle);
        // The rate text gets four leading spaces before it is shown.
        tickerValue = "    "+ tickerValue;
        txtCurrentRate.setText(tickerValue);
        // Only the text before the first space is kept, so "x y" becomes "As of: x". systemDate
        // must contain a space, because indexOf returns -1 otherwise and substring then throws.
        systemDate ="As of: "+ systemDate.substring(0,systemDate.indexOf(" "));

        txtUpdateDate.setText(systemDate);
    }

    @Override
    public void showOtherUserProfile(String otherUserID, UserProfile currentUser) {
        // OthersProfileFragment receives the viewer's profile under user_profile and the profile
        // to show under other_user_id.
        Fragment othersProfileFragment = new OthersProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile",currentUser);
        bundle.putString("other_user_id",otherUserID);
        othersProfileFragment.setArguments(bundle);
        Utils.showFragment(othersProfileFragment,"other_profile",getActivity());
    }
    @Override
    public void showMyProfile(UserProfile currentUSer) {
        Bundle bundle = new Bundle();

        bundle.putParcelable("user_profile",currentUSer);
        Fragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        Utils.showFragment(profileFragment,"profile",getActivity());
    }

    @Override
    public void showCommentsFragment(TweetsUserModelView tweetData, UserProfile userData) {
        Fragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tweet_data",tweetData);
        // The profile ID is passed on its own as profile_id as well as inside the full profile, so
        // userData must not be null.
        bundle.putString("profile_id",userData.getUserID());
        bundle.putParcelable("user_profile",userData);
        commentsFragment.setArguments(bundle);
        Utils.showFragment(commentsFragment,"comment",getActivity());
    }

    @Override
    public void tweetSavedSuccessfully() {
        // The confirmation text comes from the tweets_saved_successfully_message1 string resource
        // and is shown as a long toast.
        Toast.makeText(getActivity(),getString(R.string.tweets_saved_successfully_message1),Toast.LENGTH_LONG).show();
    }
}
