/*
 * Shows one tweet with its comments and lets the user comment, like, share, save and report it, or
 * jump to profiles, hashtags, images and video. onCreateView finds every widget and prepares the
 * comments list. onActivityCreated creates the presenter, starts it, and then attaches the
 * listeners that forward each user action to it. The presenter drives the screen through the show
 * and success callbacks, which fill in or reveal widgets, show toasts or open other screens. The
 * tweet, profile ID and viewer's profile come from the fragment arguments "tweet_data",
 * "profile_id" and "user_profile".
 */
package com.aldedor.cryptoertalk.comments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.adapter.CommentsAdapter;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.fullscreen.FullScreenImageActivity;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.search_tweet.TrendsTweetsFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.hendraanggrian.socialview.SocialView;
import com.hendraanggrian.widget.SocialTextView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class CommentsFragment extends Fragment implements CommentsContract.View {
    private TextView txtTime;
    private SocialTextView txtContent;
    private TextView txtName;
    private LinearLayout linearRetweeted;
    private TextView txtRetweetedBy;
    private RoundedImageView imgProfile;
    private ImageButton imgRetweet;
    private ImageButton imgComment;
    private LikeButton imgLike;
    private TextView txtLikeCout;
    private TextView txtCommentCount;
    private TextView txtRetweetCount;
    private RecyclerView commentsRecycler;
    private EditText editAddComment;
    private ImageView imgSubmit;
    private LinearLayout linearImages;
    private BetterVideoPlayer videoTweet;
    private ImageView imgMenu;
    /**
     * Holds every tweet image after the first, plus a dimmed count overlay on the last one.
     * Tapping it opens the full-screen viewer at the second image.
     */
    private RelativeLayout relativeImages;

    /**
     * Set only through setPresenter. Every listener and getTweetData call through it, so it must
     * be set before start runs.
     */
    private CommentsContract.Presenter mPresenter;
    private HorizontalScrollView horizontalImages;
    /**
     * Holds the first tweet image, which opens the full-screen viewer at position 0.
     */
    private ImageView expandedImageView;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public CommentsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Every widget is looked up once here. The presenter callbacks below write into these
        // fields, so the fields are null until this method has run.
        View root = inflater.inflate(R.layout.fragment_comments,container,false);
        txtTime = (TextView)root.findViewById(R.id.adapter_tweets_time);
        txtContent = (SocialTextView) root.findViewById(R.id.adapter_my_tweets_content);
        txtName = (TextView)root.findViewById(R.id.adapter_my_tweets_name);
        imgProfile = (RoundedImageView) root.findViewById(R.id.adapter_img_profile);
        imgRetweet = (ImageButton)root.findViewById(R.id.adapter_tweets_ib_share);
        imgComment = (ImageButton)root.findViewById(R.id.adapter_tweets_ib_comment);
        imgLike = (LikeButton)root.findViewById(R.id.adapter_tweets_ib_like);
        txtLikeCout = (TextView)root.findViewById(R.id.adapter_tweets_tv_like_counter);
        txtCommentCount = (TextView)root.findViewById(R.id.adapter_tweets_tv_comments_counter);
        txtRetweetCount = (TextView)root.findViewById(R.id.adapter_tweets_tv_share_counter);
        commentsRecycler = (RecyclerView) root.findViewById(R.id.comments_recycler);
        imgSubmit = (ImageView)root.findViewById(R.id.comments_add_comment_go);
        editAddComment = (EditText)root.findViewById(R.id.comments_edit_add_comment);
        txtRetweetedBy = (TextView)root.findViewById(R.id.adapter_my_tweets_txt_retweeted);
        linearRetweeted = (LinearLayout)root.findViewById(R.id.adapter_my_tweets_linear_retweeted);
        linearImages = (LinearLayout)root.findViewById(R.id.adapter_my_tweets_linear_images);
        videoTweet = (BetterVideoPlayer) root.findViewById(R.id.adapter_my_tweets_video);
        imgMenu = (ImageView)root.findViewById(R.id.adapter_my_tweets_img_menu);
        expandedImageView = (ImageView) root.findViewById(R.id.expanded_image);
        relativeImages = (RelativeLayout) root.findViewById(R.id.adapter_my_tweets_relative_images);
        // LinearLayoutManager defaults to a vertical list, so comments stack from top to bottom.
        // The default animator animates rows as they are added or removed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        commentsRecycler.setLayoutManager(linearLayoutManager);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the presenter registers itself through setPresenter
        new CommentsPresenter(this,Injection.provideAddTweetsRepo(),Injection.provideUserDataRepo(),Injection.provideWatchListRepo());
        // start runs before any listener is attached, so no user action can reach the presenter
        // until it has started.
        mPresenter.start();
        imgSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on as typed. The box is cleared only in commentsAdded, so the
                // text stays if success is never reported.
                mPresenter.addComment(editAddComment.getText().toString());
            }
        });

        // The like button reports both directions, and each is forwarded so the presenter can add
        // or remove the like.
        imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                mPresenter.onLikeClicked();
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mPresenter.onUnlikeClicked();
            }
        });
        // SocialTextView finds the mentions in the text. The Kotlin Function2 callback has to
        // return a Unit, and null is returned in its place.
        txtContent.setOnMentionClickListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView socialView, String mentionText) {
                mPresenter.mentionClicked(mentionText);
                return null;
            }
        });

        // The tapped hashtag text is forwarded. showTrendsTweetsFragment is the view call that
        // opens the hashtag screen.
        txtContent.setOnHashtagClickListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView socialView, String hashTagText) {
                mPresenter.showSearchHashTagFragment(hashTagText);
                return null;
            }
        });

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The author's ID is read again from the arguments on each tap, so the tweet
                // stored under "tweet_data" must carry a profile. The name click below uses the
                // same lookup.
                mPresenter.showProfilePost(((TweetsUserModelView) getArguments().getParcelable("tweet_data")).getProfile().getUserID());
            }
        });

        txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showProfilePost(((TweetsUserModelView) getArguments().getParcelable("tweet_data")).getProfile().getUserID());
            }
        });
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and anchored to the menu icon.
                PopupMenu popupMenu = new PopupMenu(getActivity(),imgMenu);
                popupMenu.inflate(R.menu.time_line_tweet_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks a known item as handled. Any other item returns
                        // false, so that click is not consumed.
                        switch (item.getItemId()) {
                            case R.id.time_line_tweet_action_share:
                                mPresenter.shareTweet();
                                return true;
                            case R.id.time_line_tweet_action_save:
                                mPresenter.saveTweet();
                                return true;
                            case R.id.time_line_tweet_action_spam:
                                mPresenter.reportTweet();
                                return true;
                           default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });
        ((MainActivity)getActivity()).setToolbarTitle("Tweets");
        ((MainActivity)getActivity()).showBackInToolBar(true);

    }

    @Override
    public void setPresenter(CommentsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getTweetData() {
        // Reads all three arguments and hands them to the presenter in one call. The cast assumes
        // that "tweet_data" holds a TweetsUserModelView.
        mPresenter.setTweetData((TweetsUserModelView) getArguments().getParcelable("tweet_data"),getArguments().getString("profile_id"),(UserProfile)getArguments().getParcelable("user_profile"));
    }

    @Override
    public void showTweetComment(String comment) {
        txtContent.setText(comment);
    }

    @Override
    public void showImageProfile(String url) {
        // Picasso loads the image in the background and sets it into the rounded view when it is
        // ready.
        Picasso.with(getActivity()).load(url).into(imgProfile);
    }

    @Override
    public void showIsLiked(boolean isLiked) {
        imgLike.setLiked(isLiked);
    }

    @Override
    public void showNumberOfLikes(String numberOfLikes) {
        txtLikeCout.setText(numberOfLikes);
    }

    @Override
    public void showNumberOfComments(String numberOfComments) {
        txtCommentCount.setText(numberOfComments);
    }

    @Override
    public void showNumberOfRetweets(String numberOfRetweets) {
        txtRetweetCount.setText(numberOfRetweets);
    }

    @Override
    public void showTweetTime(String time) {
        txtTime.setText(time);
    }

    @Override
    public void showProfileName(String name) {
        txtName.setText(name);
    }

    @Override
    public void commentsAdded() {
        // Clears the text box first, then confirms with a long toast.
        editAddComment.setText("");
        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.add_comment_successfully),Toast.LENGTH_LONG).show();
    }

    @Override
    public void showListOfComments(List<Comment> commentsList) {
        // Each call builds a fresh adapter and replaces the previous one, so the list shown is
        // always the one passed last. The adapter also receives the presenter and the viewer's
        // profile from the arguments.
        CommentsAdapter commentsAdapter = new CommentsAdapter(commentsList, getActivity(),mPresenter,(UserProfile)getArguments().getParcelable("user_profile"));
        commentsRecycler.setAdapter(commentsAdapter);
    }

    @Override
    public void hideKeyboard() {
        Utils.hideKeyboard(editAddComment,getActivity());
    }

    @Override
    public void showIsRetweeted() {
        // Only reveals the row; its text is set by setRetweetedBy.
        linearRetweeted.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRetweetedBy(String retweetedBy) {
        // The name is appended directly to the string resource, so any spacing has to be part of
        // the resource.
        txtRetweetedBy.setText(getActivity().getResources().getString(R.string.retweeted_by)+retweetedBy);
    }

    @Override
    public void showTweetImages(final List<String> tweetImages) {
        // Example with three URLs: the first loads into expandedImageView, and the second and
        // third are added to relativeImages. When the third is added, a dimmed overlay reading
        // "+2" is stacked on top. With a single URL relativeImages is left untouched, and an empty
        // list changes nothing.
        for (final String tweetImage : tweetImages) {
            // A width of 0 with weight 1 makes relativeImages share the row width by weight. The
            // 100dp height is converted to pixels by screen density, for example 200px at density
            // 2.
            final LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics()));
            imgParams.weight = 1;
            if (tweetImages.indexOf(tweetImage) == 0) {
                // Picasso scales the image to 300dp square in pixels before it is displayed.
                // FIT_CENTER keeps the whole image visible inside the view.
                Picasso.with(getActivity()).load(Uri.parse(tweetImage)).resize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics())).into(expandedImageView);
                expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                expandedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full-screen viewer gets a copy of all the URLs and opens at position
                        // 0, the image that was tapped.
                        FullScreenImageActivity fullScreenImageActivity = new FullScreenImageActivity();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", new ArrayList<>(tweetImages));
                        bundle.putInt("position", 0);
                        fullScreenImageActivity.setArguments(bundle);
                        fullScreenImageActivity.show(getActivity().getFragmentManager(), "fullScreen");
                    }
                });
            }else{
                relativeImages.setVisibility(View.VISIBLE);
                ImageView imageView = new ImageView(getActivity());
                Picasso.with(getActivity()).load(Uri.parse(tweetImage)).resize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics()),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getActivity().getResources().getDisplayMetrics())).into(imageView);
                relativeImages.addView(imageView);
                relativeImages.setLayoutParams(imgParams);
                // Only the last image gets the overlay. Its text counts every image after the
                // first, so five images read "+4".
                if (tweetImages.indexOf(tweetImage) == tweetImages.size()-1){
                    TextView textView = new TextView(getActivity());
                    textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("+"+(tweetImages.size()-1));
                    textView.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    textView.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                    textView.setTextSize((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getActivity().getResources().getDisplayMetrics()));
                    textView.setAlpha(0.8f);
                    relativeImages.addView(textView);
                }
                relativeImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FullScreenImageActivity fullScreenImageActivity = new FullScreenImageActivity();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("images", new ArrayList<>(tweetImages));
                        // A tap anywhere on the stacked images opens the viewer at position 1, the
                        // first image placed here, whichever image is on top.
                        bundle.putInt("position", 1);
                        fullScreenImageActivity.setArguments(bundle);
                        fullScreenImageActivity.show(getActivity().getFragmentManager(), "fullScreen");
                    }
                });
            }
            // The images row is made visible once per image. For an empty list it stays as the
            // layout left it.
            linearImages.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showOtherProfile(String otherUserId, UserProfile myProfile) {
        // Uses the same arguments and tag as a name tap in the chat list: the viewer's profile,
        // the other user's ID, and the tag "other_profile".
        Fragment otherProfileFragment = new OthersProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile",myProfile);
        bundle.putString("other_user_id",otherUserId);
        otherProfileFragment.setArguments(bundle);
        Utils.showFragment(otherProfileFragment,"other_profile",getActivity());
    }

    @Override
    public void showMyProfile(UserProfile myProfile) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile",myProfile);
        Fragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        Utils.showFragment(fragment,"profile",getActivity());
    }

    @Override
    public void showTweetVideo(String tweetVideo) {
        // The player is made visible first, then given the video's URI as its source.
        videoTweet.setVisibility(View.VISIBLE);
        videoTweet.setSource(Uri.parse(tweetVideo));
    }

    @Override
    public void showTrendsTweetsFragment(String hashTag, String hashTagID,UserProfile myProfile) {
        // Opens the hashtag screen with the viewer's profile, tagged "search" for the fragment
        // change.
        Fragment fragmentSearch = new TrendsTweetsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile",myProfile);
        // The hashtag ID is stored under the key "hashTag_ID", while the tag text goes under
        // "hashTag_title".
        bundle.putString("hashTag_ID",hashTagID);
        bundle.putString("hashTag_title",hashTag);
        fragmentSearch.setArguments(bundle);
        Utils.showFragment(fragmentSearch,"search",getActivity());
    }

    @Override
    public void sharetTweet(String tweet) {
        // Builds an implicit plain-text ACTION_SEND intent, so the system resolves which app
        // receives the shared text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT,tweet);
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    public void tweetSavedSuccessfully() {
        Toast.makeText(getActivity(),getString(R.string.tweets_saved_successfully_message1),Toast.LENGTH_LONG).show();
    }

    @Override
    public void tweetReported() {
        // Uses the Toast overload that takes a string resource ID directly.
        Toast.makeText(getActivity(),R.string.tweet_reported_message1,Toast.LENGTH_LONG).show();
    }

    @Override
    public void retweetError(String error) {
        // The error text from the presenter is shown exactly as given.
        Toast.makeText(getActivity(),error,Toast.LENGTH_LONG).show();

    }

    @Override
    public void addTweetsSuccessfully() {
        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.tweets_added_successfully1),Toast.LENGTH_LONG).show();
    }
}
