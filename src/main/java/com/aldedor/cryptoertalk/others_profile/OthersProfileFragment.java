/*
 * Shows another user's profile and tweet timeline as the View half of OthersProfileContract.
 * onCreateView inflates the shared profile layout, hides its own-profile controls and resets
 * timeline state. onActivityCreated builds the presenter, which registers itself through
 * setPresenter, starts it with the argument bundle's profile and user ID, and wires the follow,
 * unfollow, paging and follower-list listeners. The presenter then calls the show and hide
 * methods. showMyTweets creates the adapter on the first page and appends on later ones, clearing
 * the isLoading flag that the scroll listener sets before each request.
 */
package com.aldedor.cryptoertalk.others_profile;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.friends.FriendsFragment;
import com.aldedor.cryptoertalk.news_feed.adapters.TimeLineAdapter;
import com.aldedor.cryptoertalk.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class OthersProfileFragment extends Fragment implements OthersProfileContract.View {

    //Profile related variables
    ImageView imgProfile;
    TextView txtFullName,txtUserName,txtEditProfile,txtBio,txtFollowers,txtFollowings;
    ImageButton btnAddTweets;
    Button btnFollow,btnUnFollow;
    /**
     * Background view hidden on this screen along with the edit and add-tweet controls.
     */
    View backEditBg;

    //Timeline related Variables
    private boolean isLoading=false;
    RecyclerView myTweetsRecycler;
    LinearLayoutManager mLayoutManager;
    TimeLineAdapter adapter;

    /**
     * Assigned only through setPresenter, which must have run by the time onActivityCreated calls
     * start.
     */
    OthersProfileContract.Presenter mPresenter;
    ProgressBar progressBar;

    /**
     * Backing list for the timeline adapter. It is null until the first page arrives, which is how
     * showMyTweets tells the first page from later ones.
     */
    List<TweetsUserModelView> listProfileTweets;

    public OthersProfileFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Reuses the own-profile layout; controls that apply only to the signed-in user's own
        // profile are hidden further down.
        View view=inflater.inflate(R.layout.fragment_profile,container,false);

        //base layout settings
        imgProfile=(ImageView)view.findViewById(R.id.profile_img);
        txtFullName=(TextView)view.findViewById(R.id.profile_txt_full_name);
        txtUserName=(TextView)view.findViewById(R.id.profile_txt_user_name);
        txtEditProfile=(TextView)view.findViewById(R.id.profile_edit_profile_btn);
        txtBio=(TextView)view.findViewById(R.id.profile_txt_bio);
        txtFollowers=(TextView)view.findViewById(R.id.profile_txt_followers);
        txtFollowings=(TextView)view.findViewById(R.id.profile_txt_followings);
        btnAddTweets=(ImageButton)view.findViewById(R.id.profile_add_btn_tweets);
        progressBar=(ProgressBar)view.findViewById(R.id.profile_progressbar);
        btnFollow = (Button)view.findViewById(R.id.profile_btn_follow);
        btnUnFollow=(Button)view.findViewById(R.id.profile_btn_unfollow);
        backEditBg=view.findViewById(R.id.profile_blue_bg);

        /**Tweets Configuration*/
        myTweetsRecycler=(RecyclerView)view.findViewById(R.id.profile_tweets_recycler);

        // Resets a static index in Utils that other screens share, so a value left by another
        // screen is not carried into this one.
        Utils.LAST_TIMELINE_ELEMENT_INDEX =0;
        // Cleared so the first showMyTweets after the view is created builds a new adapter instead
        // of appending to a list from an earlier view.
        listProfileTweets = null;
        mLayoutManager = new LinearLayoutManager(getActivity());
        myTweetsRecycler.setLayoutManager(mLayoutManager);
        myTweetsRecycler.setItemAnimator(new DefaultItemAnimator());


        /**Profile View settings**/
        txtEditProfile.setVisibility(View.GONE);
        // Hidden together with the edit text because this screen shows another user's profile, not
        // the signed-in user's.
        btnAddTweets.setVisibility(View.GONE);
        backEditBg.setVisibility(View.GONE);


        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The instance is not kept here. mPresenter is filled only by setPresenter, so the
        // constructor has to call it back before the next line, or start would run on a null
        // field.
        new OtherProfilePresenter(
                OthersProfileFragment.this,
                Injection.provideUserDataRepo(),
                Injection.provideAddTweetsRepo()
        );

        // The fragment needs arguments holding "user_profile" for the signed-in user and
        // "other_user_id" for the viewed user, the keys NotificationAdapter puts.
        mPresenter.start((UserProfile) getArguments().getParcelable("user_profile"),getArguments().getString("other_user_id"));

        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.follow();
            }
        });

        btnUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.unFollow();
            }
        });

        /**Update toolbar navigation*/
        ((MainActivity)getActivity()).setToolbarTitle("Profile");
        ((MainActivity)getActivity()).showBackInToolBar(true);


         /**Tweets Configuration*/

        isLoading = true;

        /**Handle Scroll Configuration*/
        myTweetsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // isLoading was set true before this listener was added, so scrolling requests no page
            // until the first showMyTweets clears it.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    // Fires when the last item is on screen. With 20 items, the first visible at
                    // 15 and 5 on screen, 5 + 15 >= 20 loads the next page. firstVisibleItem >= 0
                    // skips the -1 NO_POSITION value reported when nothing is laid out.
                    if ((visibleItemCount + firstVisibleItem >= totalItemCount)
                            && firstVisibleItem >= 0)
                    {
                        // Set before the request so further scroll events during the fetch do not
                        // send duplicate requests; showMyTweets clears it.
                        isLoading = true;

                        progressBar.setVisibility(View.VISIBLE);
                        mPresenter.getOtheUserTweets();

                    }
                }
            }
        });

        // Both counters open FriendsFragment for the viewed user, passing the signed-in profile on
        // and a "type" string that selects followers or followings.
        txtFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment friendFragment=new FriendsFragment();

                Bundle bundle=new Bundle();
                bundle.putParcelable("user_profile",(UserProfile) getArguments().getParcelable("user_profile"));
                // The viewed user's ID goes under "others_profile" here, not under "other_user_id"
                // as this fragment receives it.
                bundle.putString("others_profile",getArguments().getString("other_user_id"));
                bundle.putString("type","others_followers");

                friendFragment.setArguments(bundle);

                Utils.showFragment(friendFragment,"followers",getActivity());
            }
        });

        txtFollowings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment friendFragment=new FriendsFragment();

                Bundle bundle=new Bundle();
                bundle.putParcelable("user_profile",(UserProfile) getArguments().getParcelable("user_profile"));
                bundle.putString("others_profile",getArguments().getString("other_user_id"));
                bundle.putString("type","others_following");

                friendFragment.setArguments(bundle);

                Utils.showFragment(friendFragment,"followings",getActivity());
            }
        });
    }

    @Override
    public void setPresenter(OthersProfileContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showProfileImage(String url) {

        // A null or empty URL leaves whatever image the layout already shows.
        if(url!=null&&!url.isEmpty())
            Picasso.with(getActivity()).load(url).into(imgProfile);
    }

    @Override
    public void showUserName(String userName) {
        // Shown with an "@" prefix, e.g. "name" displays as "@name".
        txtUserName.setText("@"+userName);
    }

    @Override
    public void showFullName(String fullName) {
        txtFullName.setText(fullName);
    }

    @Override
    public void showBio(String bio) {
        txtBio.setText(bio);
    }

    @Override
    public void showFollowers(int numberOfFollowers) {
        // Skipped when detached, because getActivity() is then null. Otherwise 12 shows as "12 "
        // followed by the followers_title string.
        if (getActivity()!=null)
            txtFollowers.setText(numberOfFollowers+" "+getActivity().getResources().getString(R.string.followers_title));
    }

    @Override
    public void showFollowings(int numberOfFollowings) {
        // Guarded as showFollowers is: getResources() throws once the fragment has detached.
        if (getActivity()!=null)
            txtFollowings.setText(numberOfFollowings+" "+getResources().getString(R.string.following_title));
    }

    @Override
    public void showProgressDialog() {
        // Hides the timeline while the progress bar shows; hideProgressDialog reverses both.
        progressBar.setVisibility(View.VISIBLE);
        myTweetsRecycler.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressDialog() {
        progressBar.setVisibility(View.GONE);
        myTweetsRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        Toast.makeText(getActivity(),errorMessage,Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMyTweets(List<TweetsUserModelView> tweets, final String profileID) {

        // Reopens scroll paging, which the listener closed before requesting this page.
        isLoading = false;

        if(listProfileTweets==null)
        {
            // The first page is copied, so later appends change only this fragment's list and not
            // the list the caller passed.
            listProfileTweets=new ArrayList<>(tweets);
            adapter = new TimeLineAdapter(this.listProfileTweets,getActivity(),profileID,mPresenter,true,null);
            myTweetsRecycler.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            myTweetsRecycler.setVisibility(View.VISIBLE);
        }
        else
        {
            // Later pages go into the same list the adapter already holds, so notifyDataSetChanged
            // is enough to show them.
            listProfileTweets.addAll(tweets);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showButtonFollow() {
        // Follow and unfollow are shown as exclusive alternatives; hideButtonFollowAndUnFollow
        // hides both.
        btnFollow.setVisibility(View.VISIBLE);
        btnUnFollow.setVisibility(View.GONE);
    }

    @Override
    public void showButtonUnFollow() {
        btnUnFollow.setVisibility(View.VISIBLE);
        btnFollow.setVisibility(View.GONE);
    }

    @Override
    public void shareTweet(String url) {
        // Sends the tweet URL as plain text through ACTION_SEND, so any app that accepts shared
        // text can handle it.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    @Override
    public void hideButtonFollowAndUnFollow() {
        btnUnFollow.setVisibility(View.GONE);
        btnFollow.setVisibility(View.GONE);
    }

    @Override
    public void tweetReported() {
        Toast.makeText(getActivity(),R.string.tweet_reported_message1,Toast.LENGTH_LONG).show();

    }

    @Override
    public void showCommentsFragment(TweetsUserModelView model, UserProfile profile) {

        // Uses the same argument keys NotificationAdapter builds for CommentsFragment. profile
        // must be non-null because its user ID is read.
        CommentsFragment commentsFragment=new CommentsFragment();

        Bundle commentsBundle=new Bundle();
        commentsBundle.putParcelable("tweet_data",model);
        commentsBundle.putString("profile_id",profile.getUserID());
        commentsBundle.putParcelable("user_profile",profile);

        commentsFragment.setArguments(commentsBundle);

        Utils.showFragment(commentsFragment,"comment",getActivity());
    }

    @Override
    public void addTweetsSuccessfully() {
        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.tweets_added_successfully1),Toast.LENGTH_LONG).show();

    }
}
