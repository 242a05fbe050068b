/*
 * Binds a profile's tweet rows into RecyclerView rows inflated from one layout, and turns taps on
 * them into calls on the profile presenter. onBindViewHolder first resets the parts of a recycled
 * row that an earlier tweet may have changed. It then fills the row either from the tweet's
 * original or, for a retweet, from the retweet plus its embedded original. The like listeners edit
 * the liker list and count in place on the model objects held by lstOfTweets, update the counter
 * view and hand the whole Tweets object to the presenter. Media always comes from the original: a
 * video, or a first image plus a stack of the rest with a "+N" overlay, each opening a full-screen
 * image viewer.
 */
package com.aldedor.cryptoertalk.profile.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.base.BaseProfilePresenter;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.fullscreen.FullScreenImageActivity;
import com.aldedor.cryptoertalk.utils.Utils;
import com.google.firebase.database.ServerValue;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.hendraanggrian.widget.SocialTextView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyTweetsAdapter extends RecyclerView.Adapter<MyTweetsAdapter.ViewHolder> {
    /**
     * The adapter reads this list directly, by position and size, and the like listeners change
     * the model objects inside it. Changes made elsewhere show only after RecyclerView is told to
     * rebind.
     */
    public List<TweetsUserModelView> lstOfTweets;
    /**
     * Receives every user action from a row: likes, comments, retweets, save, share, hashtag and
     * mention taps.
     */
    BaseProfilePresenter mPresenter;
    /**
     * The current user's ID. It decides the liked state (matched with equalsIgnoreCase), is
     * appended or removed by the like listeners, and becomes the retweeting user of a new retweet.
     */
    String myProfileID;
    /**
     * Used for Picasso loads, dimension conversion, colours, strings, popup menus and the
     * FragmentManager that shows the full-screen viewer.
     */
    Activity context;

    /**
     * The list is stored as given, not copied, so the caller and the adapter share the same list
     * object.
     */
    public MyTweetsAdapter(List<TweetsUserModelView> lstOfTweets, Activity context, String myProfileID, BaseProfilePresenter mPresenter) {
        this.lstOfTweets = lstOfTweets;
        this.context = context;
        this.myProfileID = myProfileID;
        this.mPresenter = mPresenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout. Passing parent with attachToRoot
        // false lets the layout params resolve against the RecyclerView while leaving the
        // attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_tweets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every branch below runs only when getTweets() is non-null. A row whose tweets object is
        // null is bound with no text, first image or listeners set, so what an earlier binding
        // left there in that recycled holder stays visible.
        final TweetsUserModelView tweet = lstOfTweets.get(position);
        // A recycled holder starts unliked, with empty counters, without a retweet bar and without
        // the extra images of the row it showed before.
        holder.imgLike.setLiked(false);
        holder.txtLikeCout.setText("");
        holder.txtCommentCount.setText("");
        holder.txtRetweetCount.setText("");
        holder.linearRetweeted.setVisibility(View.GONE);
        holder.relativeImages.removeAllViews();
        holder.relativeImages.setVisibility(View.GONE);

        // Everything that fills text, images and listeners is inside this check. The resets above
        // still run for a row with no tweets object.
        if (tweet.getTweets() != null) {
            if (tweet.getTweets() != null && tweet.getTweets().getTweetOriginal() != null) {
                holder.txtContent.setText(tweet.getTweets().getTweetOriginal().getTweetsContent());
            }
            // Without a profile the name view is not set, so a recycled row keeps the previous
            // name.
            if (tweet.getProfile() != null)
                holder.txtName.setText(tweet.getProfile().getFullName());

            // The default drawable is set explicitly when there is no profile or URL, so a
            // recycled row never keeps another user's picture.
            if (tweet.getProfile() != null && tweet.getProfile().getImageURL() != null) {
                Picasso.with(context).load(tweet.getProfile().getImageURL()).into(holder.imgProfile);
            } else {
                holder.imgProfile.setImageResource(R.drawable.profile_default);
            }
            //ORIGINAL
            if (!tweet.getTweets().isRetweetd()) {
                // For an original tweet the time shown is the original's creation time.
                // getCreationTime() must be non-null here, because toString() is called on it
                // before Utils formats it.
                holder.txtTime.setText(Utils.getTweetTime(tweet.getTweets().getTweetOriginal().getCreationTime().toString()));

                // The button starts unliked above and is set to liked when this profile's ID is
                // in the list.
                if (tweet.getTweets().getTweetOriginal().getNumberOfLikes() == 0)
                    holder.imgLike.setLiked(false);

                else if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() != null &&
                        tweet.getTweets().getTweetOriginal().getLikesProfileIDsList().size() > 0)
                    for (String s : tweet.getTweets().getTweetOriginal().getLikesProfileIDsList()) {
                        // Case is ignored here. For example, count 3 with list ["ABC"] and
                        // myProfileID "abc" marks the button liked. A zero count skips this loop,
                        // so the button stays unliked even if the list holds the ID.
                        if (myProfileID.equalsIgnoreCase(s)) {
                            holder.imgLike.setLiked(true);
                            break;
                        }
                    }
                //contain images || video
                if (tweet.getTweets().getTweetOriginal().isContainsMedia()) {
                    //video
                    if (tweet.getTweets().getTweetOriginal().getVideoPath() != null) {
                        // A video path wins over images. When it is set, the image strip is hidden
                        // even if image paths exist.
                        holder.videoTweet.setVisibility(View.VISIBLE);
                        holder.videoTweet.setSource(Uri.parse(tweet.getTweets().getTweetOriginal().getVideoPath()));
                        holder.linearImages.setVisibility(View.GONE);
                    }
                    //images
                    else {
                        holder.videoTweet.setVisibility(View.GONE);
                        // With a null or empty path list the loop below never runs, and
                        // linearImages keeps whatever visibility the previous binding left.
                        if (tweet.getTweets().getTweetOriginal().getImagesPath() != null) {
                            for (String imagePath : tweet.getTweets().getTweetOriginal().getImagesPath()) {
                                // Zero width with weight 1.0 means the width comes from weight
                                // sharing inside a LinearLayout. The height is 100dp, for example
                                // 200px at density 2.0, cut to int by the cast.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        100, context.getResources().getDisplayMetrics()));
                                params.weight = 1.0f;
                                //first
                                if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(imagePath) == 0) {
                                    // Both sides are resized to 300dp, for example 600x600px at
                                    // density 2.0, before loading into the large first-image view.
                                    Picasso.with(context).load(Uri.parse(imagePath)).resize((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()),
                                            (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()))
                                            .into(holder.expandedImageView);
                                    // FIT_CENTER keeps the whole resized image visible inside the
                                    // view, without cropping.
                                    holder.expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    //SET CLICK LISTENER ON IMAGEVIEW
                                    holder.expandedImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The viewer gets a new ArrayList copy of every image
                                            // path for the Bundle, starts at index 0, and is shown
                                            // through the Activity's FragmentManager under the tag
                                            // "fullScreen".
                                            FullScreenImageActivity imgActivity = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 0);
                                            imgActivity.setArguments(b);
                                            imgActivity.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                } else {
                                    // Every image after the first is added into relativeImages,
                                    // which each binding starts empty.
                                    holder.relativeImages.setVisibility(View.VISIBLE);
                                    // Each extra image gets a new ImageView added to
                                    // relativeImages. Later views are drawn over earlier ones in
                                    // the RelativeLayout, so they stack instead of lining up.
                                    ImageView imgView = new ImageView(context);
                                    Picasso.with(context).load(Uri.parse(imagePath)).resize((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()),
                                            (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()))
                                            .into(imgView);
                                    holder.relativeImages.addView(imgView);
                                    // The same 100dp, weight-1 params are applied again for each
                                    // extra image. Only the last call's params remain.
                                    holder.relativeImages.setLayoutParams(params);
                                    // The overlay is added only on the last path. It therefore
                                    // appears once, and only when there are at least two images.
                                    if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(imagePath)
                                            == tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1) {
                                        TextView txtCount = new TextView(context);
                                        // MATCH_PARENT for both dimensions, so the overlay
                                        // covers the whole stacked image area.
                                        txtCount.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                        // Gravity.CENTER centres the count text.
                                        txtCount.setGravity(Gravity.CENTER);

                                        // Shows how many images there are beyond the first. For
                                        // example, 4 paths give "+3".
                                        txtCount.setText("+" + (tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1));
                                        txtCount.setBackgroundColor(context.getResources().getColor(R.color.black));
                                        txtCount.setTextColor(context.getResources().getColor(android.R.color.white));

                                        txtCount.setTextSize((int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
                                        // An alpha of 0.80 leaves the overlay 80% opaque, so the
                                        // stacked image still shows faintly through the black
                                        // background.
                                        txtCount.setAlpha(0.80f);
                                        holder.relativeImages.addView(txtCount);
                                    }
                                    //SET CLICK LISTENER ON IMAGEVIEW
                                    holder.relativeImages.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FullScreenImageActivity imgActivity = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 1);
                                            imgActivity.setArguments(b);
                                            imgActivity.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                }
                                // This runs once per image. It makes the strip visible whenever at
                                // least one path is looped over.
                                holder.linearImages.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                } else {
                    // A tweet without media hides both the video and the image strip, undoing what
                    // an earlier row may have shown.
                    holder.videoTweet.setVisibility(View.GONE);
                    holder.linearImages.setVisibility(View.GONE);
                }


                holder.imgLike1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // callOnClick runs the click listener registered on imgLike, so this
                        // separate button routes its tap through the LikeButton's own handling.
                        holder.imgLike.callOnClick();
                    }
                });

                // Set again on each binding, so a recycled holder's like callbacks act on the
                // tweet now bound to it.
                holder.imgLike.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        // A null list is replaced by a new one. An existing list is changed in
                        // place, so the model keeps the same list object.
                        List<String> lstProfiles;
                        if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null)
                            lstProfiles = new ArrayList<>();
                        else
                            lstProfiles = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();

                        // add appends without checking for an existing entry.
                        lstProfiles.add(myProfileID);
                        tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(lstProfiles);
                        // The new count is computed from the stored count, not from the list size.
                        // For example, stored 4 gives 5, which is shown and written back.
                        int counter = tweet.getTweets().getTweetOriginal().getNumberOfLikes() + 1;
                        holder.txtLikeCout.setText(String.valueOf(counter));
                        tweet.getTweets().getTweetOriginal().setNumberOfLikes(counter);

                        // The presenter receives the whole Tweets wrapper, whose original now
                        // carries the updated list and count.
                        mPresenter.addTweetLike(tweet.getTweets());
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        List<String> lstProfiles;
                        if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null)
                            lstProfiles = new ArrayList<>();
                        else
                            lstProfiles = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();

                        // remove(Object) drops only the first matching ID, exactly as stored with
                        // no case folding. The count drops by one only when an ID was removed, and
                        // never below zero.
                        boolean removed = lstProfiles.remove(myProfileID);
                        tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(lstProfiles);

                        // Example: stored 1 and the ID found gives 0. If the ID was not found, the
                        // stored count is shown unchanged.
                        int counter = tweet.getTweets().getTweetOriginal().getNumberOfLikes();
                        if (removed && counter > 0)
                            counter--;
                        tweet.getTweets().getTweetOriginal().setNumberOfLikes(counter);
                        holder.txtLikeCout.setText(String.valueOf(counter));

                        // Unlike also goes through addTweetLike, with the reduced list and count.
                        mPresenter.addTweetLike(tweet.getTweets());
                    }
                });

                // Counts are set only when positive; a zero count leaves the counter empty.
                if (tweet.getTweets().getTweetOriginal().getNumberOfLikes() > 0)
                    holder.txtLikeCout.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfLikes()));

                // Comment and retweet counts are read from the original tweet.
                if (tweet.getTweets().getTweetOriginal().getNumberOfComments() > 0)
                    holder.txtCommentCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfComments()));

                if (tweet.getTweets().getTweetOriginal().getNumberOfRetweets() > 0)
                    holder.txtRetweetCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfRetweets()));

                // Tapping the comment icon gives the same presenter call as tapping the row
                // itself.
                holder.imgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.showCommentsFragment(tweet);
                    }
                });

                holder.imgRetweet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new retweet holds both the original's ID and the original object
                        // itself, marked as retweeted by the current user.
                        Tweets mTweet = new Tweets();
                        mTweet.setRetweetd(true);
                        mTweet.setTweetOriginalID(tweet.getTweets().getTweetOriginal().getTweetsID());
                        // ServerValue.TIMESTAMP is a Firebase placeholder, which the database
                        // turns into its own time when the value is written.
                        mTweet.setCreationTime(ServerValue.TIMESTAMP);
                        mTweet.setTweetOriginal(tweet.getTweets().getTweetOriginal());
                        mTweet.setRetweetedUserID(myProfileID);

                        // The presenter inserts the new retweet. This adapter does not add it to
                        // lstOfTweets.
                        mPresenter.insertNewTweet(mTweet);
                    }
                });
            }
            //SHARED
            else {
                // Retweet rows show the "retweeted by" bar; each binding starts with it hidden.
                holder.linearRetweeted.setVisibility(View.VISIBLE);

                // Retweets show the retweet's own creation time, not the original's. A retweeter
                // without a profile adds no name.
                holder.txtTime.setText(Utils.getTweetTime(tweet.getTweets().getCreationTime().toString()));
                // The label is the retweeted_by string followed directly by the name, with no
                // separator added here.
                holder.txtRetweetedBy.setText(context.getResources().getString(R.string.retweeted_by)+(tweet.getRetweetedProfile() != null ? tweet.getRetweetedProfile().getFullName() : ""));
                // Likes on a retweet are kept on the retweet itself (see the like listener below),
                // so both the count and the liked state are read from it.
                if (tweet.getTweets().getNumberOfLikes() == 0)
                    holder.imgLike.setLiked(false);

                else if (tweet.getTweets().getLstOfLilkes() != null &&
                        tweet.getTweets().getLstOfLilkes().size() > 0)
                    for (String s : tweet.getTweets().getLstOfLilkes()) {
                        if (myProfileID.equalsIgnoreCase(s)) {
                            holder.imgLike.setLiked(true);
                            break;
                        }
                    }

                //contain images || video
                if (tweet.getTweets().getTweetOriginal().isContainsMedia()) {
                    //video
                    if (tweet.getTweets().getTweetOriginal().getVideoPath() != null) {
                        holder.videoTweet.setVisibility(View.VISIBLE);
                        holder.videoTweet.setSource(Uri.parse(tweet.getTweets().getTweetOriginal().getVideoPath()));
                        holder.linearImages.setVisibility(View.GONE);
                    }
                    //images
                    else {
                        holder.videoTweet.setVisibility(View.GONE);
                        if (tweet.getTweets().getTweetOriginal().getImagesPath() != null) {
                            for (String imagePath : tweet.getTweets().getTweetOriginal().getImagesPath()) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        100, context.getResources().getDisplayMetrics()));
                                params.weight = 1.0f;
                                //first
                                if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(imagePath) == 0) {
                                    Picasso.with(context).load(Uri.parse(imagePath)).resize((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()),
                                            (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()))
                                            .into(holder.expandedImageView);
                                    holder.expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    //SET CLICK LISTENER ON IMAGEVIEW
                                    holder.expandedImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FullScreenImageActivity imgActivity = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 0);
                                            imgActivity.setArguments(b);
                                            imgActivity.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                } else {
                                    // Built the same way as in the original branch, except that
                                    // relativeImages keeps the layout params it already had.
                                    holder.relativeImages.setVisibility(View.VISIBLE);
                                    ImageView imgView = new ImageView(context);
                                    Picasso.with(context).load(Uri.parse(imagePath)).resize((int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()),
                                            (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()))
                                            .into(imgView);
                                    holder.relativeImages.addView(imgView);

                                    if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(imagePath)
                                            == tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1) {
                                        TextView txtCount = new TextView(context);
                                        txtCount.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                        txtCount.setGravity(Gravity.CENTER);

                                        // As above: the text is the number of images after the
                                        // first, for example "+2" for three paths.
                                        txtCount.setText("+" + (tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1));
                                        txtCount.setBackgroundColor(context.getResources().getColor(R.color.black));
                                        txtCount.setTextColor(context.getResources().getColor(android.R.color.white));

                                        txtCount.setTextSize((int) TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
                                        txtCount.setAlpha(0.80f);
                                        holder.relativeImages.addView(txtCount);
                                    }
                                    //SET CLICK LISTENER ON IMAGEVIEW
                                    holder.relativeImages.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FullScreenImageActivity imgActivity = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<String>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 1);
                                            imgActivity.setArguments(b);
                                            imgActivity.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                }
                                // As in the original branch, the strip becomes visible once at
                                // least one path is looped over.
                                holder.linearImages.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                } else {
                    holder.videoTweet.setVisibility(View.GONE);
                    holder.linearImages.setVisibility(View.GONE);
                }


                holder.imgLike1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.imgLike.callOnClick();
                    }
                });

                // On a retweet, likes are stored on the retweet object through getLstOfLilkes and
                // getNumberOfLikes. The original's likes are left untouched.
                holder.imgLike.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        List<String> lstProfiles;
                        if (tweet.getTweets().getLstOfLilkes() == null)
                            lstProfiles = new ArrayList<>();
                        else
                            lstProfiles = tweet.getTweets().getLstOfLilkes();

                        lstProfiles.add(myProfileID);
                        tweet.getTweets().setLstOfLilkes(lstProfiles);
                        // Example: a retweet stored with 0 likes shows 1 after a like and stores
                        // 1.
                        int counter = tweet.getTweets().getNumberOfLikes() + 1;
                        holder.txtLikeCout.setText(String.valueOf(counter));
                        tweet.getTweets().setNumberOfLikes(counter);

                        // The retweet object, not its original, is what the presenter receives.
                        mPresenter.addTweetLike(tweet.getTweets());
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        List<String> lstProfiles;
                        if (tweet.getTweets().getLstOfLilkes() == null)
                            lstProfiles = new ArrayList<>();
                        else
                            lstProfiles = tweet.getTweets().getLstOfLilkes();

                        boolean removed = lstProfiles.remove(myProfileID);
                        tweet.getTweets().setLstOfLilkes(lstProfiles);
                        // The same rule as for originals: the count drops by one only when the ID
                        // was removed and the count is above zero.
                        int counter = tweet.getTweets().getNumberOfLikes();
                        if (removed && counter > 0)
                            counter--;
                        tweet.getTweets().setNumberOfLikes(counter);
                        holder.txtLikeCout.setText(String.valueOf(counter));

                        mPresenter.addTweetLike(tweet.getTweets());
                    }
                });

                // No retweet counter is set for retweet rows, so txtRetweetCount stays empty.
                if (tweet.getTweets().getNumberOfLikes() > 0)
                    holder.txtLikeCout.setText(String.valueOf(tweet.getTweets().getNumberOfLikes()));

                // The comment count shown for a retweet is the retweet's own count.
                if (tweet.getTweets().getNumberOfComments() > 0)
                    holder.txtCommentCount.setText(String.valueOf(tweet.getTweets().getNumberOfComments()));

                holder.imgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.showCommentsFragment(tweet);
                    }
                });

                // Retweeting a retweet points the new entry at the embedded original's ID, not at
                // the retweet. So a chain always refers back to the first tweet.
                holder.imgRetweet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tweets mTweet = new Tweets();
                        mTweet.setRetweetd(true);
                        mTweet.setTweetOriginalID(tweet.getTweets().getTweetOriginal().getTweetsID());
                        mTweet.setCreationTime(ServerValue.TIMESTAMP);
                        mTweet.setTweetOriginal(tweet.getTweets().getTweetOriginal());
                        mTweet.setRetweetedUserID(myProfileID);
                        mPresenter.insertNewTweet(mTweet);
                    }
                });
            }

            // The popup is built and inflated fresh on every tap, so it always acts on the tweet
            // bound to this holder at that moment.
            holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, holder.imgMenu);
                    popup.inflate(R.menu.my_tweet_menu);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Handled items return true to mark the click as consumed. Any other
                            // item returns false.
                            switch (item.getItemId()) {
                                case R.id.my_tweet_action_save:
                                    // Saving passes only the Tweets object. Sharing also passes
                                    // the wrapper with its profile data.
                                    mPresenter.saveTweet(tweet.getTweets());
                                    return true;
                                case R.id.my_tweet_action_share:
                                    // The action provider is taken from the tapped menu item and
                                    // handed to the presenter unchecked.
                                    ShareActionProvider myShareActionProvider = (ShareActionProvider) item.getActionProvider();
                                    mPresenter.shareTweet(myShareActionProvider, tweet);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });

            //VIEW CLICK
            holder.relativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.showCommentsFragment(tweet);
                }
            });

            // The hashtag's CharSequence is turned into a String for the search call.
            holder.txtContent.setOnHashtagClickListener((v, text) -> {
                mPresenter.showHashTagSearchFragment(text.toString());
                return null;
            });

            // The mention text is passed on unchanged.
            holder.txtContent.setOnMentionClickListener((v, text) -> {
                mPresenter.mentionClicked(text);
                return null;
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including ones whose tweets object is null. Those still take a row
        // but are left unfilled.
        return lstOfTweets.size();
    }

    /**
     * Looks up each view once per inflated row, so binding never searches the layout again. The
     * casts require the layout to use exactly these view types, or the constructor throws.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTime, txtName, txtLikeCout, txtCommentCount, txtRetweetCount, txtRetweetedBy;
        public RoundedImageView imgProfile;
        public SocialTextView txtContent;
        public ImageButton imgRetweet, imgComment, imgLike1;
        public LikeButton imgLike;
        public LinearLayout linearRetweeted, linearImages;
        public BetterVideoPlayer videoTweet;
        public ImageView imgMenu;
        public RelativeLayout relativeView, relativeImages;
        public HorizontalScrollView horizontalImages;
        public ImageView expandedImageView;

        /**
         * IDs are resolved against the inflated adapter_my_tweets layout. A missing ID leaves its
         * field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.adapter_tweets_time);
            txtContent = (SocialTextView) itemView.findViewById(R.id.adapter_my_tweets_content);
            txtName = (TextView) itemView.findViewById(R.id.adapter_my_tweets_name);
            imgProfile = (RoundedImageView) itemView.findViewById(R.id.adapter_img_profile);
            imgRetweet = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_share);
            imgComment = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_comment);
            imgLike = (LikeButton) itemView.findViewById(R.id.adapter_tweets_ib_like);
            imgLike1 = (ImageButton) itemView.findViewById(R.id.adapter_tweets_ib_like1);
            txtLikeCout = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_like_counter);
            txtCommentCount = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_comments_counter);
            txtRetweetCount = (TextView) itemView.findViewById(R.id.adapter_tweets_tv_share_counter);
            txtRetweetedBy = (TextView) itemView.findViewById(R.id.adapter_my_tweets_txt_retweeted);
            linearRetweeted = (LinearLayout) itemView.findViewById(R.id.adapter_my_tweets_linear_retweeted);
            videoTweet = (BetterVideoPlayer) itemView.findViewById(R.id.adapter_my_tweets_video);
            linearImages = (LinearLayout) itemView.findViewById(R.id.adapter_my_tweets_linear_images);
            imgMenu = (ImageView) itemView.findViewById(R.id.adapter_my_tweets_img_menu);
            relativeView = (RelativeLayout) itemView.findViewById(R.id.my_tweets_view);
            expandedImageView = (ImageView) itemView.findViewById(R.id.expanded_image);
            relativeImages = (RelativeLayout) itemView.findViewById(R.id.adapter_my_tweets_relative_images);
        }
    }
}
