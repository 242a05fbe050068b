/*
 * Turns a list of feed entries into RecyclerView rows of three kinds, chosen by each entry's type
 * number: tweet posts, banner ads and user search results. Post rows show either an original tweet
 * or a retweet. Likes, dislikes, counts and time come from the original tweet or from the retweet
 * record, while text and media come from the original in both cases. Taps on like, dislike,
 * comment, retweet, menu, hashtag, mention and profile views change the entry's model in place and
 * then call the presenter, cast to one of two presenter types chosen by the newsFeed flag. The
 * list is held by reference, so the caller's own changes to it appear only after a RecyclerView
 * notify call; clearListTweets empties it and refreshes every row.
 */
package com.aldedor.cryptoertalk.news_feed.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.base.BasePresenter;
import com.aldedor.cryptoertalk.base.BaseTweetOperationPresenter;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.fullscreen.FullScreenImageActivity;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.aldedor.cryptoertalk.watchlist_timeline.WatchListFeedContract;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ServerValue;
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

/**
 * One adapter serves both the news feed and the watch list; every presenter call below is written
 * twice, once per presenter type, and the newsFeed flag picks which cast runs.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder. The gap at 2 is harmless because these numbers are not the model's type
     * numbers: model type 2 or any other value other than 0 and 1 maps to SEARCH_USERS.
     */
    private final int POSTS = 0;
    private final int ADS = 1;
    private final int SEARCH_USERS = 3;

    /**
     * The caller's list itself, not a copy, so rows, view types and the item count all read
     * whatever the caller last put in it. Positions passed to the bind methods index straight into
     * it.
     */
    public List<TweetsUserModelView> lstOfTweets;
    /**
     * Used for Picasso loads, building image and text views at bind time, reading resources,
     * anchoring the popup menu, and reaching the fragment manager that the full-screen viewer and
     * profile screens are shown through.
     */
    Activity context;
    /**
     * The signed-in user's ID, matched case-insensitively against the like and dislike ID lists
     * and added to or removed from them on taps. Binding a post whose like or dislike count is
     * above zero calls equalsIgnoreCase on it, so it must not be null then.
     */
    String myProfileID;
    /**
     * Typed loosely so one field can hold either presenter. Each call site casts it according to
     * newsFeed, so a presenter that does not implement the matching type fails with
     * ClassCastException at tap time, not at construction.
     */
    BasePresenter mPresenter;
    /**
     * True selects BaseTweetOperationPresenter casts; false selects
     * WatchListFeedContract.Presenter casts.
     */
    boolean newsFeed;
    /**
     * Passed as a parcelable to the profile screens opened from search rows; when it is null,
     * tapping a search row does nothing.
     */
    UserProfile myProfile;


    /**
     * Stores every argument by reference; nothing is validated or copied here.
     */
    public TimeLineAdapter(List<TweetsUserModelView> lstOfTweets, Activity context, String myProfileID, BasePresenter presenter, boolean newsFeed, UserProfile myProfile) {
        this.lstOfTweets = lstOfTweets;
        this.context = context;
        this.myProfileID = myProfileID;
        mPresenter = presenter;
        this.newsFeed = newsFeed;
        this.myProfile = myProfile;
    }

    /**
     * Holds the views of one post row. They are looked up once when the holder is created and then
     * reused for every tweet the row is rebound to, which is why configurePostHolder resets
     * counts, liked state and the extra-images container before filling them.
     */
    public class TimeLineViewHolde extends RecyclerView.ViewHolder {
        public TextView txtTime;
        public SocialTextView txtContent;
        public TextView txtName;
        public RoundedImageView imgProfile;
        public ImageButton imgRetweet;
        public ImageButton imgDisLike;
        public ImageButton imgComment;
        public LikeButton imgLike;
        public ImageButton imgLike1;
        public TextView txtLikeCout;
        public TextView txtCommentCount;
        public TextView txtRetweetCount;
        public TextView txtRetweetedBy;
        public TextView txtDisLikeCount;
        public LinearLayout linearRetweeted;
        public BetterVideoPlayer videoTweet;
        public LinearLayout linearImages;
        public ImageView imgMenu;
        public RelativeLayout relativeView;
        public ImageView expandedImageView;
        public HorizontalScrollView horizontalImages;
        public RelativeLayout relativeImages;

        /**
         * Each findViewById cast assumes the adapter_my_tweets layout holds a view of that class
         * under that ID; a mismatch fails here with ClassCastException when the holder is created.
         */
        public TimeLineViewHolde(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.adapter_tweets_time);
            txtContent = (SocialTextView) itemView.findViewById(R.id.adapter_my_tweets_content);
            txtName = (TextView) itemView.findViewById(R.id.adapter_my_tweets_name);
            imgProfile = (RoundedImageView) itemView.findViewById(R.id.adapter_img_profile);
            imgRetweet = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_share);
            imgDisLike = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_unlike);
            imgComment = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_comment);
            imgLike = (LikeButton) itemView.findViewById(R.id.adapter_tweets_ib_like);
            imgLike1 = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_like1);
            txtLikeCout = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_like_counter);
            txtCommentCount = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_comments_counter);
            txtRetweetCount = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_share_counter);
            txtRetweetedBy = (TextView) itemView.findViewById(R.id.adapter_my_tweets_txt_retweeted);
            txtDisLikeCount = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_unlike_counter);
            linearRetweeted = (LinearLayout) itemView.findViewById(R.id.adapter_my_tweets_linear_retweeted);
            videoTweet = (BetterVideoPlayer) itemView.findViewById(R.id.adapter_my_tweets_video);
            linearImages = (LinearLayout) itemView.findViewById(R.id.adapter_my_tweets_linear_images);
            imgMenu = (ImageView) itemView.findViewById(R.id.adapter_my_tweets_img_menu);
            relativeView = (RelativeLayout) itemView.findViewById(R.id.my_tweets_view);
            expandedImageView = (ImageView) itemView.findViewById(R.id.expanded_image);
            relativeImages = (RelativeLayout) itemView.findViewById(R.id.adapter_my_tweets_relative_images);
        }

    }

    /**
     * Holds the banner view of an ad row; the ad itself is requested on every bind in
     * configureAdsRequest.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {
        AdView adView;

        public AdsViewHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    /**
     * Holds the views of one user search result inflated from adapter_friends; only the picture,
     * the two names and the base view are filled by this adapter.
     */
    public class FriendsViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imgProfile;
        public TextView txtName;
        public TextView txtUserName;
        public Button btnUnfollow;
        public ConstraintLayout friendsBaseView;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            imgProfile = (RoundedImageView) itemView.findViewById(R.id.adapter_friends_img);
            txtName = (TextView) itemView.findViewById(R.id.adapter_friends_name);
            txtUserName = (TextView) itemView.findViewById(R.id.adapter_friends_username);
            btnUnfollow = (Button) itemView.findViewById(R.id.friends_btn_unfollow);
            friendsBaseView = (ConstraintLayout) itemView.findViewById(R.id.friends_view);
        }
    }

    /**
     * Inflates the layout matching the view type and wraps it in the holder class that
     * onBindViewHolder later casts to, so the layout, holder class and type constant must stay
     * paired across both methods.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is taken from the parent's context so the row gets the parent's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Stays null only for a view type outside the three constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        switch (viewType) {
            case POSTS:
                // attachToRoot is false because RecyclerView adds the row itself; passing the
                // parent still lets the layout's own width and height parameters be read.
                view = inflater.inflate(R.layout.adapter_my_tweets, parent, false);
                viewHolder = new TimeLineViewHolde(view);
                break;
            case ADS:
                view = inflater.inflate(R.layout.adapter_time_line_ads, parent, false);
                viewHolder = new AdsViewHolder(view);
                break;
            case SEARCH_USERS:
                view = inflater.inflate(R.layout.adapter_friends, parent, false);
                viewHolder = new FriendsViewHolder(view);
                break;

        }
        return viewHolder;
    }

    /**
     * Maps the model's type number to a view type: 0 gives POSTS, 1 gives ADS, and every other
     * value, for example 2 or -1, gives SEARCH_USERS.
     */
    @Override
    public int getItemViewType(int position) {
        if (lstOfTweets.get(position).getType() == 0) {
            return POSTS;
        } else if (lstOfTweets.get(position).getType() == 1) {
            return ADS;
        } else {
            return SEARCH_USERS;
        }
    }

    /**
     * Dispatches on the holder's own view type, the one it was created with, so each cast below
     * matches the class onCreateViewHolder built for that type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case POSTS:
                configurePostHolder((TimeLineViewHolde) holder, position);
                break;
            case ADS:
                configureAdsRequest((AdsViewHolder) holder);
                break;
            case SEARCH_USERS:
                configureSearchUsersHolder((FriendsViewHolder) holder, position);
                break;
            default:
                break;
        }

    }

    /**
     * Fills an ad row by building a fresh request and loading it into the banner, so each bind of
     * an ad row starts a new ad load.
     */
    private void configureAdsRequest(AdsViewHolder holder) {
        final AdRequest request = new AdRequest.Builder()
                .build();

        // The listener only logs closed, failed and left-application events; a loaded or opened ad
        // needs no action here. It is replaced on each bind because setAdListener keeps just one
        // listener.
        holder.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                Log.d("ADS", "Ads Closed");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("ADS", "Ads Failed To Load");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("ADS", "onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // The request must be built before loadAd; the banner shows the ad once it loads, and
        // onAdFailedToLoad logs if it does not.
        holder.adView.loadAd(request);
    }


    /**
     * Fills a search-result row from the entry's profile and makes the whole row open a profile
     * screen: the user's own profile screen when the tapped user is the signed-in user, otherwise
     * the other user's profile.
     */
    private void configureSearchUsersHolder(FriendsViewHolder holder, int position) {
        // The profile must not be null for a search row; the log line on the next line already
        // calls a method on it.
        final UserProfile profile = lstOfTweets.get(position).getProfile();

        Log.d("Friends", "size: " + profile.getFullName());
        // A null image URL skips the Picasso load, so the picture view is left as it is.
        if (profile.getImageURL() != null) {
            Picasso.with(context).load(profile.getImageURL()).into(holder.imgProfile);
        }
        holder.txtName.setText(profile.getFullName());
        holder.txtUserName.setText(profile.getUserName());
        // The listener captures the final profile, so each tap uses the user this row was last
        // bound to.
        holder.friendsBaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No screen opens while the signed-in profile is missing, because both screens
                // receive it as an argument.
                if (myProfile != null) {
                    // User IDs are compared ignoring case. For example "AbC" and "abc" count as
                    // the signed-in user and open ProfileFragment instead of
                    // OthersProfileFragment.
                    if (!myProfile.getUserID().equalsIgnoreCase(profile.getUserID())) {
                        OthersProfileFragment fragment = new OthersProfileFragment();
                        Bundle bundle = new Bundle();
                        // The other user's screen receives both the signed-in profile and the
                        // tapped user's ID under the keys "user_profile" and "other_user_id".
                        bundle.putParcelable("user_profile", myProfile);
                        bundle.putString("other_user_id", profile.getUserID());
                        fragment.setArguments(bundle);
                        // The tag "other_profile" (or "profile" below) names the fragment that
                        // Utils.showFragment adds through the activity.
                        Utils.showFragment(fragment, "other_profile", context);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("user_profile", myProfile);
                        ProfileFragment profileFragment = new ProfileFragment();
                        profileFragment.setArguments(bundle);
                        Utils.showFragment(profileFragment, "profile", context);
                    }
                }
            }
        });
    }

    /**
     * Fills a post row. It first writes the shared fields and clears what a recycled holder may
     * still show. It then takes one of two branches, original tweet or retweet, that set time,
     * like and dislike state, media, listeners and counts from different fields of the model. Last
     * it adds the listeners for content, menu, hashtags, mentions and profile taps that both
     * branches share. Listeners change the model in place and call the presenter, so the model and
     * the row stay in step until the next bind.
     */
    private void configurePostHolder(TimeLineViewHolde holder, int i) {
        // Declared final so the anonymous listeners below can capture it; each listener changes
        // this entry's model object, which outlives the holder.
        final TweetsUserModelView tweet = lstOfTweets.get(i);


        // The text is taken from the original tweet in both branches, so a retweet shows the
        // retweeted text.
        holder.txtContent.setText(tweet.getTweets().getTweetOriginal().getTweetsContent());
        // An empty string is written when there is no name, so a recycled row never keeps the
        // previous author's name.
        if (tweet.getProfile() != null && tweet.getProfile().getFullName() != null) {
            holder.txtName.setText(tweet.getProfile().getFullName());
        } else {
            holder.txtName.setText("");
        }
        // A missing profile or image URL falls back to the default picture for the same reason.
        if (tweet.getProfile() != null && tweet.getProfile().getImageURL() != null) {
            Picasso.with(context).load(tweet.getProfile().getImageURL()).into(holder.imgProfile);

        } else {
            holder.imgProfile.setImageResource(R.drawable.profile_default);
        }
        // A recycled holder is cleared of the previous row's counts, liked state and stacked
        // images; the branches below set what this row has.
        holder.txtLikeCout.setText("");
        holder.txtCommentCount.setText("");
        holder.txtRetweetCount.setText("");
        holder.txtDisLikeCount.setText("");
        holder.imgLike.setLiked(false);
        holder.relativeImages.removeAllViews();
        holder.relativeImages.setVisibility(View.GONE);

        // The retweet flag on the outer record picks the branch: false reads likes, dislikes,
        // counts and time from the original tweet; true reads them from the outer record itself.
        if (!tweet.getTweets().isRetweetd()) {
            // getCreationTime returns an object that is turned to a string before
            // Utils.getTweetTime formats it.
            holder.txtTime.setText(Utils.getTweetTime(tweet.getTweets().getTweetOriginal().getCreationTime().toString()));
            // The retweeted-by banner is hidden so an original tweet does not keep a banner from a
            // recycled retweet row.
            holder.linearRetweeted.setVisibility(View.GONE);

            // setLiked(true) is only set when myProfileID is in the list.
            if (tweet.getTweets().getTweetOriginal().getNumberOfLikes() == 0) {
                // A zero like count skips the ID list entirely, even if it holds IDs.
                holder.imgLike.setLiked(false);
            } else if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() != null && tweet.getTweets().getTweetOriginal().getLikesProfileIDsList().size() > 0) {
                // Stops at the first match; for example, with the list ["u1", "ME"] and
                // myProfileID "me", the second entry matches and the heart is shown liked.
                for (String id : tweet.getTweets().getTweetOriginal().getLikesProfileIDsList()) {
                    if (myProfileID.equalsIgnoreCase(id)) {
                        holder.imgLike.setLiked(true);
                        break;
                    }

                }
            }

            // The dislike state lives on the entry model, not on the holder, because the dislike
            // button is a plain ImageButton with no checked state. A zero count sets it to false.
            // A non-zero count sets it to true only when myProfileID is found; otherwise the flag
            // keeps the value the model already had.
            if (tweet.getTweets().getTweetOriginal().getNumberOfDisLikes() == 0) {
                holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                tweet.setDisliked(false);
            } else if (tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList() != null && tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList().size() > 0) {
                for (String id : tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList()) {
                    if (myProfileID.equalsIgnoreCase(id)) {
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        tweet.setDisliked(true);
                        break;
                    }

                }
            }

            // Media is shown from the original tweet's fields; a video path takes precedence over
            // image paths.
            if (tweet.getTweets().getTweetOriginal().isContainsMedia()) {
                if (tweet.getTweets().getTweetOriginal().getVideoPath() != null) {
                    holder.videoTweet.setVisibility(View.VISIBLE);
                    // The video player is given a Uri parsed from the stored path and the image
                    // area is hidden, so a row shows either a video or images.
                    holder.videoTweet.setSource(Uri.parse(tweet.getTweets().getTweetOriginal().getVideoPath()));
                    holder.linearImages.setVisibility(View.GONE);
                } else {

                    holder.videoTweet.setVisibility(View.GONE);
                    if (tweet.getTweets().getTweetOriginal().getImagesPath() != null) {
                        // Walks the image paths in order, placing the first in the large view and
                        // each later one in the stacked container.
                        for (String uriPath : tweet.getTweets().getTweetOriginal().getImagesPath()) {

                            // A width of 0 with weight 1 lets the parent LinearLayout size the
                            // container by weight; the height is 100 dp converted to pixels, for
                            // example 200 px at a density of 2.0.
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
                            lp.weight = (float) 1;


                            // The first image goes into the large view, the rest are stacked behind a "+N" overlay
                            if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(uriPath) == 0) {
                                // Picasso loads and resizes the image to 300 dp by 300 dp in
                                // pixels, for example 900 by 900 px at a density of 3.0, before
                                // putting it into the large view.
                                Picasso.with(context).
                                        load(Uri.parse(uriPath))
                                        .resize((int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(holder.expandedImageView);
                                // FIT_CENTER scales the image to fit inside the view without
                                // cropping, keeping its aspect ratio.
                                holder.expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                // Tapping the large image opens the full-screen viewer on the
                                // first image of the list.
                                holder.expandedImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        FullScreenImageActivity fullScreen = new FullScreenImageActivity();
                                        Bundle bundle = new Bundle();
                                        // putStringArrayList takes an ArrayList, so the paths are
                                        // copied into one; the viewer gets every path of the
                                        // tweet, not just the first.
                                        bundle.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                        bundle.putInt("position", 0);
                                        fullScreen.setArguments(bundle);
                                        // The viewer is shown as a dialog through the activity's
                                        // fragment manager under the tag "fullScreen".
                                        fullScreen.show(context.getFragmentManager(), "fullScreen");
                                    }
                                });
                            } else {
                                // Every image after the first is added to the same relativeImages
                                // container, which is cleared at the start of each bind.
                                holder.relativeImages.setVisibility(View.VISIBLE);
                                // A new ImageView is built for each extra image, and each is added
                                // on top of the earlier ones in the RelativeLayout.
                                ImageView image = new ImageView(context);
                                Picasso.with(context).load(Uri.parse(uriPath))
                                        .resize((int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(image);
                                holder.relativeImages.addView(image);
                                // The same weighted layout parameters are set again on each pass;
                                // the last call wins, with the same values.
                                holder.relativeImages.setLayoutParams(lp);
                                // The overlay is added once, when the loop reaches the last path,
                                // so it sits on top of every stacked image.
                                if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(uriPath) == tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1) {
                                    TextView txtImages = new TextView(context);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                                    txtImages.setLayoutParams(params);
                                    txtImages.setGravity(Gravity.CENTER);
                                    // The label counts every image except the first. For example,
                                    // with 4 paths the large view shows the first and the overlay
                                    // reads "+3".
                                    txtImages.setText("+" + (tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1));
                                    txtImages.setBackgroundColor(context.getResources().getColor(R.color.black));
                                    txtImages.setTextColor(context.getResources().getColor(android.R.color.white));
                                    // The size value is converted from 16 sp to pixels before
                                    // being passed to setTextSize.
                                    txtImages.setTextSize((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
                                    // At 0.8 alpha the black overlay lets the stacked image show
                                    // faintly through it.
                                    txtImages.setAlpha((float) 0.8);
                                    holder.relativeImages.addView(txtImages);
                                }
                                // Replaced on each pass, so the listener from the last pass stays;
                                // it opens the viewer at index 1, the first image not shown in the
                                // large view.
                                holder.relativeImages.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FullScreenImageActivity fullScreen = new FullScreenImageActivity();
                                        Bundle bundle = new Bundle();
                                        bundle.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                        bundle.putInt("position", 1);
                                        fullScreen.setArguments(bundle);
                                        fullScreen.show(context.getFragmentManager(), "fullScreen");
                                    }
                                });

                            }


                            // Made visible on every pass so the image area shows whenever at least
                            // one path exists.
                            holder.linearImages.setVisibility(View.VISIBLE);
                        }
                    }
                }


            } else {
                // With no media, both the video and the images areas are hidden so a recycled row
                // shows neither.
                holder.videoTweet.setVisibility(View.GONE);
                holder.linearImages.setVisibility(View.GONE);
            }
            // The second like view has no toggle of its own; it forwards taps to the LikeButton,
            // so both views drive the same listeners.
            holder.imgLike1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imgLike.callOnClick();
                }
            });

            // Listener for the heart. liked adds the signed-in user to the original tweet's like
            // list and raises its count; unLiked does the opposite. Each saves the tweet through
            // the presenter.
            holder.imgLike.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    List<String> lstLikes;
                    // A null list is replaced by a new empty one, and the list is then stored back
                    // on the model so later taps find it.
                    if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null) {
                        lstLikes = new ArrayList<>();
                    } else {
                        lstLikes = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();
                    }
                    // The ID is appended as is, with no check that it is already present.
                    lstLikes.add(myProfileID);
                    tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(lstLikes);
                    // The new count is the stored count plus one, for example 4 becomes 5, and is
                    // written to the label and the model before the presenter saves it.
                    int counter = tweet.getTweets().getTweetOriginal().getNumberOfLikes() + 1;
                    holder.txtLikeCout.setText(String.valueOf(counter));
                    tweet.getTweets().getTweetOriginal().setNumberOfLikes(counter);
                    // addTweetLike receives the outer record, whose original tweet now holds the
                    // new list and count.
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).addTweetLike(tweet.getTweets());
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).addTweetLike(tweet.getTweets());

                    }

                    // Liking removes an existing dislike
                    if (tweet.isDisliked()) {
                        // A null dislike list becomes an empty list, so remove below returns false
                        // and the count stays as stored.
                        if (tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList() == null) {
                            lstLikes = new ArrayList<>();
                        } else {
                            lstLikes = tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList();
                        }
                        // remove deletes the first matching ID and returns whether one was found,
                        // which decides if the count may drop.
                        boolean removed = lstLikes.remove(myProfileID);
                        tweet.getTweets().getTweetOriginal().setUnLikesPreofilesIDsList(lstLikes);
                        // The count drops by one only when my ID was removed, and never below
                        // zero. The label shows empty for 0.
                        counter = tweet.getTweets().getTweetOriginal().getNumberOfDisLikes();
                        if (removed && counter > 0)
                            counter--;
                        if (counter > 0) {
                            holder.txtDisLikeCount.setText(String.valueOf(counter));
                        } else {
                            holder.txtDisLikeCount.setText("");
                        }

                        // The lowered count is written to the model before dislikeTweet saves the
                        // tweet.
                        tweet.getTweets().getTweetOriginal().setNumberOfDisLikes(counter);
                        if (newsFeed) {
                            ((BaseTweetOperationPresenter) mPresenter).dislikeTweet(tweet.getTweets());
                        } else {
                            ((WatchListFeedContract.Presenter) mPresenter).dislikeTweet(tweet.getTweets());

                        }
                        // The dislike flag is cleared on the model so the next tap on the dislike
                        // button adds a dislike instead of removing one.
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        tweet.setDisliked(false);

                    }

                    // A like notification goes to the author's notifications ID only when the
                    // author is known and is not the signed-in user; TextUtils.equals also handles
                    // a null myProfileID.
                    if (tweet.getProfile() != null && tweet.getProfile().getUserID() != null && !TextUtils.equals(myProfileID, tweet.getProfile().getUserID())) {
                        Utils.sendTweetNotification(tweet.getProfile().getNotificationsID(), tweet, NotificationType.LIKE.toString());
                    }

                }

                // Removes the signed-in user's like. For example, count 3 with the ID present
                // gives 2 and the label shows "2"; if the ID was not in the list the count stays
                // 3; a count of 1 with the ID present gives 0 and the label becomes empty.
                @Override
                public void unLiked(LikeButton likeButton) {

                    List<String> lstLikes;
                    if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null) {
                        lstLikes = new ArrayList<>();
                    } else {
                        lstLikes = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();
                    }
                    // A missing list is created empty first, so remove finds nothing and the count
                    // is left unchanged.
                    boolean removed = lstLikes.remove(myProfileID);
                    tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(lstLikes);
                    int counter = tweet.getTweets().getTweetOriginal().getNumberOfLikes();
                    if (removed && counter > 0)
                        counter--;
                    tweet.getTweets().getTweetOriginal().setNumberOfLikes(counter);
                    if (counter > 0) {
                        holder.txtLikeCout.setText(String.valueOf(counter));
                    } else {
                        holder.txtLikeCout.setText("");
                    }

                    // The same addTweetLike call used for liking saves the tweet here, carrying
                    // the shortened list and the lowered count.
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).addTweetLike(tweet.getTweets());
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).addTweetLike(tweet.getTweets());

                    }


                }
            });

            // Toggles the signed-in user's dislike according to the model's flag. Adding a dislike
            // also removes a like shown by the heart; removing a dislike only lowers the dislike
            // count.
            holder.imgDisLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> lstLikes;
                    // The flag set at bind time or by earlier taps decides the direction of this
                    // tap.
                    if (!tweet.isDisliked()) {
                        if (tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList() == null) {
                            lstLikes = new ArrayList<>();
                        } else {
                            lstLikes = tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList();
                        }
                        // The ID is appended without checking for an existing entry.
                        lstLikes.add(myProfileID);
                        tweet.getTweets().getTweetOriginal().setUnLikesPreofilesIDsList(lstLikes);
                        // For example, 2 dislikes become 3, and the label is set before the model
                        // is updated and saved.
                        int counter = tweet.getTweets().getTweetOriginal().getNumberOfDisLikes() + 1;
                        holder.txtDisLikeCount.setText(String.valueOf(counter));
                        tweet.getTweets().getTweetOriginal().setNumberOfDisLikes(counter);
                        if (newsFeed) {
                            ((BaseTweetOperationPresenter) mPresenter).dislikeTweet(tweet.getTweets());
                        } else {
                            ((WatchListFeedContract.Presenter) mPresenter).dislikeTweet(tweet.getTweets());

                        }
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        tweet.setDisliked(true);
                        // Disliking removes an existing like
                        if (holder.imgLike.isLiked()) {
                            // The like is removed only when the heart shows liked, so the button
                            // state, not the ID list, decides whether likes are touched.
                            if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null) {
                                lstLikes = new ArrayList<>();
                            } else {
                                lstLikes = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();
                            }
                            // As in unLiked, the like count drops only if the ID was in the list
                            // and the count was above zero.
                            boolean removed = lstLikes.remove(myProfileID);
                            tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(lstLikes);
                            counter = tweet.getTweets().getTweetOriginal().getNumberOfLikes();
                            if (removed && counter > 0)
                                counter--;
                            tweet.getTweets().getTweetOriginal().setNumberOfLikes(counter);
                            if (counter > 0) {
                                holder.txtLikeCout.setText(String.valueOf(counter));
                            } else {
                                holder.txtLikeCout.setText("");
                            }

                            // Saves the lowered like count through addTweetLike, after
                            // dislikeTweet has already saved the dislike.
                            if (newsFeed) {
                                ((BaseTweetOperationPresenter) mPresenter).addTweetLike(tweet.getTweets());
                            } else {
                                ((WatchListFeedContract.Presenter) mPresenter).addTweetLike(tweet.getTweets());

                            }
                            // The heart is switched off last so it matches the lowered count on
                            // screen.
                            holder.imgLike.setLiked(false);
                        }



                    } else {
                        // Removing a dislike: a null list becomes empty, so remove returns false
                        // and the count is unchanged.
                        if (tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList() == null) {
                            lstLikes = new ArrayList<>();
                        } else {
                            lstLikes = tweet.getTweets().getTweetOriginal().getUnLikesPreofilesIDsList();
                        }
                        boolean removed = lstLikes.remove(myProfileID);
                        tweet.getTweets().getTweetOriginal().setUnLikesPreofilesIDsList(lstLikes);
                        int counter = tweet.getTweets().getTweetOriginal().getNumberOfDisLikes();
                        // For example, 1 dislike with the ID present drops to 0, which the next
                        // branch shows as an empty label.
                        if (removed && counter > 0)
                            counter--;

                        if (counter > 0) {
                            holder.txtDisLikeCount.setText(String.valueOf(counter));
                        } else {
                            holder.txtDisLikeCount.setText("");
                        }

                        // The lowered count is stored before dislikeTweet saves the tweet.
                        tweet.getTweets().getTweetOriginal().setNumberOfDisLikes(counter);
                        if (newsFeed) {
                            ((BaseTweetOperationPresenter) mPresenter).dislikeTweet(tweet.getTweets());
                        } else {
                            ((WatchListFeedContract.Presenter) mPresenter).dislikeTweet(tweet.getTweets());

                        }
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        // Clearing the flag makes the next tap add a dislike again.
                        tweet.setDisliked(false);
                    }

                }
            });

            // Counts are written only when positive; a zero count keeps the label cleared above.
            if (tweet.getTweets().getTweetOriginal().getNumberOfLikes() > 0) {
                // Shows the stored like count; any change made by a tap is written to the label by
                // the listeners, not here.
                holder.txtLikeCout.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfLikes()));
            }
            if (tweet.getTweets().getTweetOriginal().getNumberOfComments() > 0) {
                holder.txtCommentCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfComments()));
            }
            if (tweet.getTweets().getTweetOriginal().getNumberOfRetweets() > 0) {
                holder.txtRetweetCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfRetweets()));
            }
            if (tweet.getTweets().getTweetOriginal().getNumberOfDisLikes() > 0) {
                holder.txtDisLikeCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfDisLikes()));
            }
            // The comment button hands the whole entry, not just the tweet, to
            // showCommentsFragment.
            holder.imgComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).showCommentsFragment(tweet);
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).showCommentsFragment(tweet);

                    }

                }
            });
            // A retweet is a new record that points at the original: it keeps the original's ID
            // and the original object itself, and records the signed-in user as the one who
            // retweeted.
            holder.imgRetweet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tweets tweets = new Tweets();
                    tweets.setRetweetd(true);
                    tweets.setTweetOriginalID(tweet.getTweets().getTweetOriginal().getTweetsID());
                    // ServerValue.TIMESTAMP is a Firebase placeholder that the database replaces
                    // with the server's time when the record is written, so the retweet time does
                    // not depend on the device clock.
                    tweets.setCreationTime(ServerValue.TIMESTAMP);
                    tweets.setTweetOriginal(tweet.getTweets().getTweetOriginal());
                    tweets.setRetweetedUserID(myProfileID);


                    // As with likes, the author is notified only when known and not the signed-in
                    // user.
                    if (tweet.getProfile() != null && tweet.getProfile().getUserID() != null && !TextUtils.equals(myProfileID, tweet.getProfile().getUserID())) {
                        Utils.sendTweetNotification(tweet.getProfile().getNotificationsID(), tweet, NotificationType.RETWEET.toString());
                    }

                    // insertNewTweet stores the new retweet record; the entry's own model is not
                    // changed here.
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).insertNewTweet(tweets);
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).insertNewTweet(tweets);

                    }

                }
            });
            // This row listener is set again for both branches after the if/else, and that later
            // listener is the one that stays.
            holder.relativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).showCommentsFragment(tweet);
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).showCommentsFragment(tweet);

                    }

                }
            });

        } else {
            // The retweeted-by banner is shown because this branch renders a retweet.
            holder.linearRetweeted.setVisibility(View.VISIBLE);
            // The time shown is the retweet record's own creation time, not the original tweet's.
            holder.txtTime.setText(Utils.getTweetTime(tweet.getTweets().getCreationTime().toString()));
            if (tweet.getRetweetedProfile() != null && tweet.getRetweetedProfile().getFullName() != null) {
                // The label is the retweeted_by string followed directly by the name; without a
                // name the label is left as it was.
                holder.txtRetweetedBy.setText(context.getResources().getString(R.string.retweeted_by) + tweet.getRetweetedProfile().getFullName());
            }
            // Like state for a retweet comes from the outer record's own count and list, not from
            // the original tweet.
            if (tweet.getTweets().getNumberOfLikes() == 0) {
                holder.imgLike.setLiked(false);
            } else if (tweet.getTweets().getLstOfLilkes() != null && tweet.getTweets().getLstOfLilkes().size() > 0) {
                for (String id : tweet.getTweets().getLstOfLilkes()) {
                    if (myProfileID.equalsIgnoreCase(id)) {
                        holder.imgLike.setLiked(true);
                        break;
                    }

                }
            }

            // Dislike state also comes from the outer record; a non-zero count without a match
            // leaves the model's flag as it was.
            if (tweet.getTweets().getNumberOfDislikes() == 0) {
                holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                tweet.setDisliked(false);
            } else if (tweet.getTweets().getLstOfDisLikes() != null && tweet.getTweets().getLstOfDisLikes().size() > 0) {
                for (String id : tweet.getTweets().getLstOfDisLikes()) {
                    if (myProfileID.equalsIgnoreCase(id)) {
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        tweet.setDisliked(true);
                        break;
                    }

                }
            }
            // Media handling matches the original-tweet branch. The same notes apply to duplicate
            // paths, the double-scaled overlay text and the fixed viewer position.
            if (tweet.getTweets().getTweetOriginal().isContainsMedia()) {

                // Media is still taken from the original tweet, so a retweet shows the same video
                // or images as the tweet it points to.
                if (tweet.getTweets().getTweetOriginal().getVideoPath() != null) {
                    holder.videoTweet.setVisibility(View.VISIBLE);
                    holder.videoTweet.setSource(Uri.parse(tweet.getTweets().getTweetOriginal().getVideoPath()));
                    holder.linearImages.setVisibility(View.GONE);
                } else {
                    holder.videoTweet.setVisibility(View.GONE);
                    if (tweet.getTweets().getTweetOriginal().getImagesPath() != null) {

                        for (String uriPath : tweet.getTweets().getTweetOriginal().getImagesPath()) {

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
                            lp.weight = (float) 1;

                            // Index 0 fills the large view; every later path goes into the stacked
                            // container as in the original-tweet branch.
                            if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(uriPath) == 0) {
                                Picasso.with(context).
                                        load(Uri.parse(uriPath))
                                        .resize((int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(holder.expandedImageView);
                                holder.expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                holder.expandedImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        FullScreenImageActivity fullScreen = new FullScreenImageActivity();
                                        Bundle bundle = new Bundle();
                                        bundle.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                        bundle.putInt("position", 0);
                                        fullScreen.setArguments(bundle);
                                        fullScreen.show(context.getFragmentManager(), "fullScreen");
                                    }
                                });
                            } else {
                                holder.relativeImages.setVisibility(View.VISIBLE);
                                ImageView image = new ImageView(context);
                                Picasso.with(context).load(Uri.parse(uriPath))
                                        .resize((int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(image);
                                holder.relativeImages.addView(image);
                                holder.relativeImages.setLayoutParams(lp);
                                if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(uriPath) == tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1) {
                                    TextView txtImages = new TextView(context);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                                    txtImages.setLayoutParams(params);
                                    txtImages.setGravity(Gravity.CENTER);
                                    // For example, a tweet with 2 paths shows "+1" over the second
                                    // image.
                                    txtImages.setText("+" + (tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1));
                                    txtImages.setBackgroundColor(context.getResources().getColor(R.color.black));
                                    txtImages.setTextColor(context.getResources().getColor(android.R.color.white));
                                    txtImages.setTextSize((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
                                    txtImages.setAlpha((float) 0.8);
                                    holder.relativeImages.addView(txtImages);
                                }
                                holder.relativeImages.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        FullScreenImageActivity fullScreen = new FullScreenImageActivity();
                                        Bundle bundle = new Bundle();
                                        bundle.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                        // Opens the viewer on index 1, the first image not shown
                                        // in the large view.
                                        bundle.putInt("position", 1);
                                        fullScreen.setArguments(bundle);
                                        fullScreen.show(context.getFragmentManager(), "fullScreen");
                                    }
                                });

                            }
                            holder.linearImages.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                holder.videoTweet.setVisibility(View.GONE);
                holder.linearImages.setVisibility(View.GONE);
            }

            // Forwards taps to the LikeButton so both like views toggle the same state.
            holder.imgLike1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.imgLike.callOnClick();
                }
            });

            // Same like and unlike logic as the original-tweet branch, but it reads and writes the
            // outer record's fields, so a retweet keeps its own like and dislike counts.
            holder.imgLike.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {

                    List<String> lstLikes;
                    // A null list is replaced by an empty one and stored back on the record.
                    if (tweet.getTweets().getLstOfLilkes() == null) {
                        lstLikes = new ArrayList<>();
                    } else {
                        lstLikes = tweet.getTweets().getLstOfLilkes();
                    }
                    lstLikes.add(myProfileID);
                    tweet.getTweets().setLstOfLilkes(lstLikes);
                    // For example, a retweet with 0 likes goes to 1 and the label shows "1".
                    int counter = tweet.getTweets().getNumberOfLikes() + 1;
                    holder.txtLikeCout.setText(String.valueOf(counter));
                    tweet.getTweets().setNumberOfLikes(counter);
                    // addTweetLike receives the outer record carrying the updated list and count.
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).addTweetLike(tweet.getTweets());
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).addTweetLike(tweet.getTweets());

                    }

                    // Liking a retweet removes an earlier dislike by the signed-in user from the
                    // outer record.
                    if (tweet.isDisliked()) {
                        if (tweet.getTweets().getLstOfDisLikes() == null) {
                            lstLikes = new ArrayList<>();
                        } else {
                            lstLikes = tweet.getTweets().getLstOfDisLikes();
                        }
                        // The dislike count drops only when the ID was present and the count is
                        // above zero.
                        boolean removed = lstLikes.remove(myProfileID);
                        tweet.getTweets().setLstOfDisLikes(lstLikes);
                        counter = tweet.getTweets().getNumberOfDislikes();
                        if (removed && counter > 0)
                            counter--;
                        if (counter > 0) {
                            holder.txtDisLikeCount.setText(String.valueOf(counter));
                        } else {
                            holder.txtDisLikeCount.setText("");
                        }

                        // The lowered count is stored before dislikeTweet saves the record.
                        tweet.getTweets().setNumberOfDislikes(counter);
                        if (newsFeed) {
                            ((BaseTweetOperationPresenter) mPresenter).dislikeTweet(tweet.getTweets());
                        } else {
                            ((WatchListFeedContract.Presenter) mPresenter).dislikeTweet(tweet.getTweets());

                        }
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        tweet.setDisliked(false);

                    }

                    // Notification for a like on a retweet goes to the entry's profile, under the
                    // same condition as for an original tweet.
                    if (tweet.getProfile() != null && tweet.getProfile().getUserID() != null && !TextUtils.equals(myProfileID, tweet.getProfile().getUserID())) {
                        Utils.sendTweetNotification(tweet.getProfile().getNotificationsID(), tweet, NotificationType.LIKE.toString());
                    }
                }

                // Removing a like from a retweet: for example, 5 likes with the ID present become
                // 4; without the ID they stay 5.
                @Override
                public void unLiked(LikeButton likeButton) {

                    List<String> lstLikes;

                    if (tweet.getTweets().getLstOfLilkes() == null) {
                        lstLikes = new ArrayList<>();
                    } else {
                        lstLikes = tweet.getTweets().getLstOfLilkes();
                    }
                    // remove deletes only the first matching ID.
                    boolean removed = lstLikes.remove(myProfileID);
                    tweet.getTweets().setLstOfLilkes(lstLikes);
                    int counter = tweet.getTweets().getNumberOfLikes();
                    if (removed && counter > 0)
                        counter--;
                    tweet.getTweets().setNumberOfLikes(counter);
                    if (counter > 0) {
                        holder.txtLikeCout.setText(String.valueOf(counter));
                    } else {
                        holder.txtLikeCout.setText("");
                    }

                    // The record is saved through addTweetLike after the like is removed.
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).addTweetLike(tweet.getTweets());
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).addTweetLike(tweet.getTweets());

                    }


                }
            });
            // Toggles the signed-in user's dislike on the outer record according to the model's
            // flag.
            holder.imgDisLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> lstLikes;
                    // False adds a dislike; true removes the existing one.
                    if (!tweet.isDisliked()) {
                        if (tweet.getTweets().getLstOfDisLikes() == null) {
                            lstLikes = new ArrayList<>();
                        } else {
                            lstLikes = tweet.getTweets().getLstOfDisLikes();
                        }
                        lstLikes.add(myProfileID);
                        tweet.getTweets().setLstOfDisLikes(lstLikes);
                        // For example, 0 dislikes become 1 and the label shows "1".
                        int counter = tweet.getTweets().getNumberOfDislikes() + 1;
                        holder.txtDisLikeCount.setText(String.valueOf(counter));
                        tweet.getTweets().setNumberOfDislikes(counter);
                        if (newsFeed) {
                            ((BaseTweetOperationPresenter) mPresenter).dislikeTweet(tweet.getTweets());
                        } else {
                            ((WatchListFeedContract.Presenter) mPresenter).dislikeTweet(tweet.getTweets());

                        }
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        tweet.setDisliked(true);
                        // As in the original-tweet branch, the heart's state decides whether a
                        // like is removed.
                        if (holder.imgLike.isLiked()) {
                            if (tweet.getTweets().getLstOfLilkes() == null) {
                                lstLikes = new ArrayList<>();
                            } else {
                                lstLikes = tweet.getTweets().getLstOfLilkes();
                            }
                            boolean removed = lstLikes.remove(myProfileID);
                            tweet.getTweets().setLstOfLilkes(lstLikes);
                            counter = tweet.getTweets().getNumberOfLikes();
                            if (removed && counter > 0)
                                counter--;
                            // The lowered like count is stored before addTweetLike saves the
                            // record.
                            tweet.getTweets().setNumberOfLikes(counter);
                            if (counter > 0) {
                                holder.txtLikeCout.setText(String.valueOf(counter));
                            } else {
                                holder.txtLikeCout.setText("");
                            }

                            if (newsFeed) {
                                ((BaseTweetOperationPresenter) mPresenter).addTweetLike(tweet.getTweets());
                            } else {
                                ((WatchListFeedContract.Presenter) mPresenter).addTweetLike(tweet.getTweets());

                            }
                            // The heart is switched off so it matches the lowered like count.
                            holder.imgLike.setLiked(false);
                        }


                    } else {
                        // A missing dislike list becomes empty, so nothing is removed and the
                        // count is kept.
                        if (tweet.getTweets().getLstOfDisLikes() == null) {
                            lstLikes = new ArrayList<>();
                        } else {
                            lstLikes = tweet.getTweets().getLstOfDisLikes();
                        }
                        boolean removed = lstLikes.remove(myProfileID);
                        tweet.getTweets().setLstOfDisLikes(lstLikes);
                        // For example, 3 dislikes with the ID present drop to 2.
                        int counter = tweet.getTweets().getNumberOfDislikes();
                        if (removed && counter > 0)
                            counter--;
                        if (counter > 0) {
                            holder.txtDisLikeCount.setText(String.valueOf(counter));
                        } else {
                            holder.txtDisLikeCount.setText("");
                        }

                        tweet.getTweets().setNumberOfDislikes(counter);
                        if (newsFeed) {
                            ((BaseTweetOperationPresenter) mPresenter).dislikeTweet(tweet.getTweets());
                        } else {
                            ((WatchListFeedContract.Presenter) mPresenter).dislikeTweet(tweet.getTweets());

                        }
                        holder.imgDisLike.setImageResource(R.drawable.dislike_btn);
                        // Clearing the flag makes the next tap add a dislike again.
                        tweet.setDisliked(false);

                    }
                }
            });

            // Retweet rows never set the retweet count label, which stays cleared.
            if (tweet.getTweets().getNumberOfLikes() > 0) {
                // Shows the outer record's like count when it is above zero; otherwise the label
                // stays cleared.
                holder.txtLikeCout.setText(String.valueOf(tweet.getTweets().getNumberOfLikes()));
            }
            // The comment count is read from the outer record as well.
            if (tweet.getTweets().getNumberOfComments() > 0) {
                holder.txtCommentCount.setText(String.valueOf(tweet.getTweets().getNumberOfComments()));
            }
            if (tweet.getTweets().getNumberOfDislikes() > 0) {
                holder.txtDisLikeCount.setText(String.valueOf(tweet.getTweets().getNumberOfDislikes()));
            }
            // Comments open for the whole entry, so the presenter gets both the tweet and its
            // profile data.
            holder.imgComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).showCommentsFragment(tweet);
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).showCommentsFragment(tweet);

                    }

                }
            });
            // Retweeting a retweet builds a new record that points at the original tweet, not at
            // the retweet, so the new record skips the middle record.
            holder.imgRetweet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tweets tweets = new Tweets();
                    tweets.setRetweetd(true);
                    tweets.setTweetOriginalID(tweet.getTweets().getTweetOriginal().getTweetsID());
                    // The server fills in the timestamp when the record is written.
                    tweets.setCreationTime(ServerValue.TIMESTAMP);
                    tweets.setTweetOriginal(tweet.getTweets().getTweetOriginal());
                    tweets.setRetweetedUserID(myProfileID);


                    // The entry's profile gets the notification under the same condition as above.
                    if (tweet.getProfile() != null && tweet.getProfile().getUserID() != null && !TextUtils.equals(myProfileID, tweet.getProfile().getUserID())) {
                        Utils.sendTweetNotification(tweet.getProfile().getNotificationsID(), tweet, NotificationType.RETWEET.toString());
                    }

                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).insertNewTweet(tweets);
                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).insertNewTweet(tweets);

                    }

                }
            });
        }
        // Set for both branches after the if/else, so tapping anywhere on the row opens the
        // comments screen for this entry.
        holder.relativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsFeed) {
                    ((BaseTweetOperationPresenter) mPresenter).showCommentsFragment(tweet);
                } else {
                    ((WatchListFeedContract.Presenter) mPresenter).showCommentsFragment(tweet);

                }

            }
        });

        // Tapping the tweet text also opens the comments screen.
        holder.txtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newsFeed) {
                    ((BaseTweetOperationPresenter) mPresenter).showCommentsFragment(tweet);
                } else {
                    ((WatchListFeedContract.Presenter) mPresenter).showCommentsFragment(tweet);

                }

            }
        });
        // The menu is built on each tap, so it always acts on the entry this row was last bound
        // to.
        holder.imgMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The popup is anchored to the menu icon so it opens next to it.
                PopupMenu popupMenu = new PopupMenu(context, holder.imgMenu);
                popupMenu.inflate(R.menu.time_line_tweet_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each item calls the matching presenter method; save and report receive
                        // the tweet record, share receives the whole entry.
                        switch (menuItem.getItemId()) {
                            case R.id.time_line_tweet_action_save:
                                if (newsFeed) {
                                    ((BaseTweetOperationPresenter) mPresenter).saveTweet(tweet.getTweets());
                                } else {
                                    ((WatchListFeedContract.Presenter) mPresenter).saveTweet(tweet.getTweets());

                                }
                                // Returning true marks the tap as handled.
                                return true;
                            case R.id.time_line_tweet_action_share:
                                if (newsFeed) {
                                    ((BaseTweetOperationPresenter) mPresenter).shareTweet(tweet);
                                } else {
                                    ((WatchListFeedContract.Presenter) mPresenter).shareTweet(tweet);

                                }
                                return true;
                            case R.id.time_line_tweet_action_spam:
                                if (newsFeed) {
                                    ((BaseTweetOperationPresenter) mPresenter).reportTweet(tweet.getTweets());
                                } else {
                                    ((WatchListFeedContract.Presenter) mPresenter).reportTweet(tweet.getTweets());

                                }
                                return true;
                            // Any other item ID is reported as not handled.
                            default:
                                return false;

                        }
                    }
                });
                popupMenu.show();

            }
        });
        // Hashtag taps pass the tag text to a search screen in the presenter.
        holder.txtContent.setOnHashtagClickListener(new Function2<SocialView, CharSequence, Unit>() {
            @Override
            public Unit invoke(SocialView socialView, CharSequence charSequence) {
                Log.d("HashTag", "title: " + charSequence.toString());

                // The two presenter types name this method differently: showSearchHashTagFragment
                // for the news feed and showHashTagSearchFragment for the watch list.
                if (newsFeed) {
                    ((BaseTweetOperationPresenter) mPresenter).showSearchHashTagFragment(charSequence.toString());
                } else {
                    ((WatchListFeedContract.Presenter) mPresenter).showHashTagSearchFragment(charSequence.toString());

                }
                // The Kotlin Function2 signature has a Unit return type; null is returned to the
                // Java side here.
                return null;
            }
        });

        // Mention taps pass the mentioned text to the presenter's mentionClicked.
        holder.txtContent.setOnMentionClickListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView socialView, String s) {
                if (newsFeed) {
                    ((BaseTweetOperationPresenter) mPresenter).mentionClicked(s);
                } else {
                    ((WatchListFeedContract.Presenter) mPresenter).mentionClicked(s);
                }
                return null;
            }
        });


        // The profile picture opens the author's posts only when the entry has a profile with a
        // user ID; otherwise the tap does nothing.
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tweet.getProfile() != null && tweet.getProfile().getUserID() != null) {
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).showProfilePost(tweet.getProfile().getUserID());

                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).showProfilePost(tweet.getProfile().getUserID());

                    }
                }
            }
        });

        // The name opens the same author screen under the same condition as the picture.
        holder.txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tweet.getProfile() != null && tweet.getProfile().getUserID() != null) {
                    if (newsFeed) {
                        ((BaseTweetOperationPresenter) mPresenter).showProfilePost(tweet.getProfile().getUserID());

                    } else {
                        ((WatchListFeedContract.Presenter) mPresenter).showProfilePost(tweet.getProfile().getUserID());

                    }
                }
            }
        });


    }

    /**
     * The row count is the size of the shared list, the same list that getItemViewType and the
     * bind methods index by position.
     */
    @Override
    public int getItemCount() {
        return lstOfTweets.size();
    }

    /**
     * Empties the shared list in place, so the caller's reference also becomes empty.
     * notifyDataSetChanged then makes RecyclerView drop every row, since per-item change calls are
     * not used here.
     */
    public void clearListTweets() {
        lstOfTweets.clear();
        notifyDataSetChanged();
    }
}
