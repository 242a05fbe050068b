/*
 * Binds saved posts into RecyclerView rows that all use one layout. Each item is a
 * TweetsUserModelView that pairs a post with its author's profile and, for a retweet, the
 * retweeter's profile. onCreateViewHolder inflates a row, and SavedPostViewHolder looks up its
 * views once. onBindViewHolder then fills in the text, avatar, media and counters, and attaches
 * listeners that capture the bound item and holder. Likes, comments, unsaving, retweets, hashtag,
 * mention and profile taps all go to the shared presenter. Like changes update the bound model in
 * place before the presenter is called, so the list keeps matching what the row shows.
 */
package com.aldedor.cryptoertalk.saved_posts.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.add_tweets.models.Tweets;
import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;
import com.aldedor.cryptoertalk.fullscreen.FullScreenImageActivity;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.saved_posts.SavedPostsContract;
import com.aldedor.cryptoertalk.utils.Utils;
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

public class SavedPostsAdapter extends RecyclerView.Adapter<SavedPostsAdapter.SavedPostViewHolder> {


    /**
     * The caller's list, held by reference rather than copied. getItemCount and onBindViewHolder
     * read it live, so it must be non-null, and the caller's later changes to it are what the rows
     * show.
     */
    public List<TweetsUserModelView> lstOfTweets;
    /**
     * Kept as an Activity rather than a plain Context because the full-screen image dialog is
     * shown through its fragment manager. Picasso, resources, PopupMenu and the views made at bind
     * time are also created from it.
     */
    Activity context;
    /**
     * The viewer's profile ID. It is matched without regard to case against like lists to set the
     * liked state, and with TextUtils.equals against the author's ID to skip self-notifications.
     * It is also added to or removed from like lists, and set as the retweeter. equalsIgnoreCase
     * is called on it directly, so it must not be null.
     */
    String myProfileID;
    /**
     * Receives every user action from the rows: likes, comments, unsave, retweet, hashtag, mention
     * and profile taps.
     */
    SavedPostsContract.Presenter mPresenter;


    public SavedPostsAdapter(List<TweetsUserModelView> lstOfTweets, Activity context, String myProfileID, SavedPostsContract.Presenter mPresenter) {
        this.lstOfTweets = lstOfTweets;
        this.context = context;
        this.myProfileID = myProfileID;
        this.mPresenter = mPresenter;
    }

    @Override
    public SavedPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. viewType is ignored,
        // so every row shares the adapter_my_tweets layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_tweets, parent, false);
        SavedPostViewHolder holder = new SavedPostViewHolder(v);
        return holder;
    }

    /**
     * Rebinds a possibly recycled holder for the item at position. An item whose getTweets() is
     * null skips the whole body, so nothing on the row is reset or rebound. Otherwise the item
     * takes one of two branches. A retweet reads and writes likes on the wrapper. A plain post
     * reads and writes them on the original. Both branches then share the same menu, tap, hashtag,
     * mention and retweet listeners.
     */
    @Override
    public void onBindViewHolder(final SavedPostViewHolder holder, int position) {

        final TweetsUserModelView tweet = lstOfTweets.get(position);
        if (tweet.getTweets() != null) {
            // A recycled holder may still show the previous post's like, counters, thumbnails and
            // badge, so they are cleared before this post is bound.
            holder.imgLike.setLiked(false);
            holder.txtLikeCout.setText("");
            holder.txtCommentCount.setText("");
            holder.txtRetweetCount.setText("");
            holder.relativeImages.removeAllViews();
            holder.relativeImages.setVisibility(View.GONE);
            // Both branches take the text from the original post, so a retweet shows the words of
            // the post it wraps.
            holder.txtContent.setText(tweet.getTweets().getTweetOriginal().getTweetsContent());
            if (tweet.getProfile() != null) {
                holder.txtName.setText(tweet.getProfile().getFullName());
            }
            // Falls back to the default drawable when either the profile or its image URL is null,
            // so a recycled holder never keeps the previous author's avatar.
            if (tweet.getProfile() != null && tweet.getProfile().getImageURL() != null) {
                Picasso.with(context).load(tweet.getProfile().getImageURL()).into(holder.imgProfile);
            } else {
                holder.imgProfile.setImageResource(R.drawable.profile_default);
            }
            // A retweet wraps the original post. In this branch the like count, like list and
            // liked state are all read and written on the wrapper.
            if (tweet.getTweets().isRetweetd()) {
                holder.linearRetweeted.setVisibility(View.VISIBLE);
                // Here the time comes from the wrapper's creation time, which is when the retweet
                // was made. The plain-post branch uses the original's time instead.
                holder.txtTime.setText(Utils.getTweetTime(tweet.getTweets().getCreationTime().toString()));
                // The retweeter's name is appended directly after the resource string, with no
                // separator added; a retweeter without a profile adds no name.
                holder.txtRetweetedBy.setText(context.getResources().getString(R.string.retweeted_by) + (tweet.getRetweetedProfile() != null ? tweet.getRetweetedProfile().getFullName() : ""));
                // The button was cleared above; it is set to liked when the viewer's ID is in the
                // like list.
                if (tweet.getTweets().getNumberOfLikes() == 0) {
                    holder.imgLike.setLiked(false);
                } else {
                    // The loop stops at the first match. Matching ignores case, so "ABC12" in the
                    // list marks the button liked for a viewer ID of "abc12".
                    if (tweet.getTweets().getLstOfLilkes() != null && tweet.getTweets().getLstOfLilkes().size() > 0) {
                        for (String profileID : tweet.getTweets().getLstOfLilkes()) {
                            if (myProfileID.equalsIgnoreCase(profileID)) {
                                holder.imgLike.setLiked(true);
                                break;
                            }
                        }
                    }
                }
                // Video takes priority over images. When a video path is present the image strip
                // is hidden, even if image paths also exist.
                if (tweet.getTweets().getTweetOriginal().isContainsMedia()) {
                    if (tweet.getTweets().getTweetOriginal().getVideoPath() != null) {
                        holder.videoTweet.setVisibility(View.VISIBLE);
                        holder.videoTweet.setSource(Uri.parse(tweet.getTweets().getTweetOriginal().getVideoPath()));
                        holder.linearImages.setVisibility(View.GONE);
                    } else {
                        holder.videoTweet.setVisibility(View.GONE);
                        if (tweet.getTweets().getTweetOriginal().getImagesPath() != null) {
                            // The first image goes into expandedImageView, and each later one
                            // becomes a thumbnail in relativeImages, with a count overlay after
                            // the last. For three paths: index 0 fills the large view, indexes 1
                            // and 2 become thumbnails, and then a "+2" overlay is added. indexOf
                            // returns the first occurrence, so a repeated path is placed by where
                            // it first appears in the list.
                            for (String path : tweet.getTweets().getTweetOriginal().getImagesPath()) {
                                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
                                lp.weight = 1;
                                if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(path) == 0) {
                                    // The image is resized to a 300 dp square converted to pixels
                                    // for the screen's density, with the cast truncating the
                                    // fraction. At density 2.0 that is 600 by 600 pixels.
                                    Picasso.with(context).load(Uri.parse(path)).resize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(holder.expandedImageView);
                                    holder.expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // A tap on the large image opens the full-screen viewer at
                                    // index 0. The paths are copied into an ArrayList because
                                    // putStringArrayList accepts only that type.
                                    holder.expandedImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The viewer is shown as a dialog through the
                                            // activity's fragment manager, tagged "fullScreen".
                                            // The image list and start index go in its arguments.
                                            FullScreenImageActivity dialog = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 0);
                                            dialog.setArguments(b);
                                            dialog.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                } else {
                                    // Thumbnail views are created per bind and added to the
                                    // holder's container, which was emptied at the top of the
                                    // bind.
                                    holder.relativeImages.setVisibility(View.VISIBLE);
                                    ImageView imgNew = new ImageView(context);
                                    Picasso.with(context).load(Uri.parse(path)).resize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(imgNew);
                                    holder.relativeImages.addView(imgNew);
                                    // True only for the path whose first index is the last
                                    // position, so the overlay is added once, after the final
                                    // thumbnail.
                                    if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(path) == tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1) {
                                        TextView txtNew = new TextView(context);
                                        RelativeLayout.LayoutParams lpNew = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        txtNew.setLayoutParams(lpNew);
                                        txtNew.setGravity(Gravity.CENTER);
                                        // The overlay counts the images beyond the first. With
                                        // four paths, size 4 gives "+3".
                                        txtNew.setText("+" + (tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1));
                                        // The overlay is added after the thumbnails with
                                        // MATCH_PARENT in both directions, so it covers the
                                        // container. With alpha 0.8 the images underneath still
                                        // show faintly.
                                        txtNew.setBackgroundColor(context.getResources().getColor(R.color.black));
                                        txtNew.setTextColor(context.getResources().getColor(android.R.color.white));
                                        txtNew.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
                                        txtNew.setAlpha(0.8f);
                                        holder.relativeImages.addView(txtNew);
                                    }
                                    // Set again on each thumbnail pass with the same behaviour. A
                                    // tap anywhere on the thumbnail container opens the viewer at
                                    // index 1, the second image, whichever thumbnail was touched.
                                    holder.relativeImages.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FullScreenImageActivity dialog = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 1);
                                            dialog.setArguments(b);
                                            dialog.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                }
                                // Set inside the loop, so an empty path list never reaches it. In
                                // that case the strip keeps whatever visibility the holder already
                                // had.
                                holder.linearImages.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // A post without media hides both the video player and the image strip.
                    holder.videoTweet.setVisibility(View.GONE);
                    holder.linearImages.setVisibility(View.GONE);
                }
                // The plain ImageButton passes its tap to the animated like button, so both
                // controls drive the same like or unlike toggle.
                holder.imgLike1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgLike.callOnClick();
                    }
                });
                // Replaced on every bind, so the listener always captures the item and holder
                // currently shown rather than the ones from an earlier bind.
                holder.imgLike.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        // A null list is replaced by a new one and stored back through the setter.
                        // Otherwise the existing list is changed in place.
                        List<String> myLikes = tweet.getTweets().getLstOfLilkes() == null ? new ArrayList<String>() : tweet.getTweets().getLstOfLilkes();
                        myLikes.add(myProfileID);
                        tweet.getTweets().setLstOfLilkes(myLikes);
                        // The new count is worked out from the stored count, not from the list
                        // size. A stored 4 becomes 5, and 5 is shown and saved.
                        int likesCount = tweet.getTweets().getNumberOfLikes() + 1;
                        holder.txtLikeCout.setText(String.valueOf(likesCount));
                        tweet.getTweets().setNumberOfLikes(likesCount);
                        // The whole wrapper is handed to the presenter, in both branches.
                        mPresenter.addTweetLike(tweet.getTweets());
                        // No notification is sent when the viewer likes their own post, nor for
                        // an author without a profile.
                        if (tweet.getProfile() != null && !TextUtils.equals(myProfileID, tweet.getProfile().getUserID())) {
                            // The notification goes to the notifications ID on the item's author
                            // profile, with the action type LIKE.
                            Utils.sendTweetNotification(tweet.getProfile().getNotificationsID(), tweet, NotificationType.LIKE.toString());
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        // A null list is treated as empty here too, so unliking a post with no
                        // list stores an empty one.
                        List<String> myLikes = tweet.getTweets().getLstOfLilkes() == null ? new ArrayList<String>() : tweet.getTweets().getLstOfLilkes();
                        // remove takes out only the first matching ID. If there is no match the
                        // list is left as is, and so is the count.
                        boolean removed = myLikes.remove(myProfileID);
                        tweet.getTweets().setLstOfLilkes(myLikes);
                        // The count drops by one only when an ID was removed, and never below 0.
                        int likesCount = tweet.getTweets().getNumberOfLikes();
                        if (removed && likesCount > 0)
                            likesCount--;
                        tweet.getTweets().setNumberOfLikes(likesCount);
                        holder.txtLikeCout.setText(String.valueOf(likesCount));
                        mPresenter.addTweetLike(tweet.getTweets());
                    }
                });
                // Counters are written only when they are positive; a count of 0 keeps the empty
                // text set at the top of the bind.
                if (tweet.getTweets().getNumberOfLikes() > 0) {
                    holder.txtLikeCout.setText(String.valueOf(tweet.getTweets().getNumberOfLikes()));
                }
                if (tweet.getTweets().getNumberOfComments() > 0) {
                    holder.txtCommentCount.setText(String.valueOf(tweet.getTweets().getNumberOfComments()));
                }

                // Both the comment icon and a tap on the row body ask the presenter to show
                // comments for this item.
                holder.imgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.showCommentsFragment(tweet);
                    }
                });
            } else {
                // A plain post hides the "retweeted by" banner, which a recycled retweet row may
                // have left visible.
                holder.linearRetweeted.setVisibility(View.GONE);
                holder.txtTime.setText(Utils.getTweetTime(tweet.getTweets().getTweetOriginal().getCreationTime().toString()));
                // The button was cleared above; it is set to liked when the viewer's ID is in the
                // like list.
                if (tweet.getTweets().getTweetOriginal().getNumberOfLikes() == 0) {
                    holder.imgLike.setLiked(false);
                } else {
                    // In this branch the like state is read from the original post's list of
                    // profile IDs, not from the wrapper.
                    if (tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() != null && tweet.getTweets().getTweetOriginal().getLikesProfileIDsList().size()>0) {
                        for (String profileID : tweet.getTweets().getTweetOriginal().getLikesProfileIDsList()) {
                            if (myProfileID.equalsIgnoreCase(profileID)) {
                                holder.imgLike.setLiked(true);
                                break;
                            }
                        }
                    }
                }
                if (tweet.getTweets().getTweetOriginal().isContainsMedia()) {
                    if (tweet.getTweets().getTweetOriginal().getVideoPath() != null) {
                        holder.videoTweet.setVisibility(View.VISIBLE);
                        holder.videoTweet.setSource(Uri.parse(tweet.getTweets().getTweetOriginal().getVideoPath()));
                        holder.linearImages.setVisibility(View.GONE);
                    } else {
                        holder.videoTweet.setVisibility(View.GONE);
                        if (tweet.getTweets().getTweetOriginal().getImagesPath() != null) {
                            for (String path : tweet.getTweets().getTweetOriginal().getImagesPath()) {
                                // Zero width with weight 1 shares spare width evenly among
                                // weighted siblings, and the height is 100 dp in pixels. The
                                // weight only takes effect when the view's parent is a
                                // LinearLayout.
                                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
                                lp.weight = 1;
                                if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(path) == 0) {
                                    Picasso.with(context).load(Uri.parse(path)).resize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(holder.expandedImageView);
                                    holder.expandedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    holder.expandedImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FullScreenImageActivity dialog = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 0);
                                            dialog.setArguments(b);
                                            dialog.show(context.getFragmentManager(), "fullScreen");
                                        }
                                    });
                                } else {
                                    holder.relativeImages.setVisibility(View.VISIBLE);
                                    ImageView imgNew = new ImageView(context);
                                    Picasso.with(context).load(Uri.parse(path)).resize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())).into(imgNew);
                                    holder.relativeImages.addView(imgNew);
                                    // In this branch each thumbnail pass applies the weighted 100
                                    // dp params to the thumbnail container.
                                    holder.relativeImages.setLayoutParams(lp);
                                    if (tweet.getTweets().getTweetOriginal().getImagesPath().indexOf(path) == tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1) {
                                        TextView txtNew = new TextView(context);
                                        RelativeLayout.LayoutParams lpNew = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        txtNew.setLayoutParams(lpNew);
                                        txtNew.setGravity(Gravity.CENTER);
                                        txtNew.setText("+" + (tweet.getTweets().getTweetOriginal().getImagesPath().size() - 1));
                                        txtNew.setBackgroundColor(context.getResources().getColor(R.color.black));
                                        txtNew.setTextColor(context.getResources().getColor(android.R.color.white));
                                        txtNew.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
                                        txtNew.setAlpha(0.8f);
                                        holder.relativeImages.addView(txtNew);
                                    }
                                    holder.relativeImages.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            FullScreenImageActivity dialog = new FullScreenImageActivity();
                                            Bundle b = new Bundle();
                                            b.putStringArrayList("images", new ArrayList<>(tweet.getTweets().getTweetOriginal().getImagesPath()));
                                            b.putInt("position", 1);
                                            dialog.setArguments(b);
                                            dialog.show(context.getFragmentManager(), "fullScreen");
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

                holder.imgLike1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imgLike.callOnClick();
                    }
                });
                // In this branch likes are recorded on the original post, while the presenter is
                // still given the wrapper that contains it.
                holder.imgLike.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        // Same null handling as the retweet branch, but on the original's list of
                        // profile IDs.
                        List<String> myLikes = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null ? new ArrayList<String>() : tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();
                        myLikes.add(myProfileID);
                        tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(myLikes);
                        int likesCount = tweet.getTweets().getTweetOriginal().getNumberOfLikes() + 1;
                        holder.txtLikeCout.setText(String.valueOf(likesCount));
                        tweet.getTweets().getTweetOriginal().setNumberOfLikes(likesCount);
                        mPresenter.addTweetLike(tweet.getTweets());
                        // No notification is sent when the viewer likes their own post, nor for
                        // an author without a profile.
                        if (tweet.getProfile() != null && !TextUtils.equals(myProfileID, tweet.getProfile().getUserID())) {
                            Utils.sendTweetNotification(tweet.getProfile().getNotificationsID(), tweet, NotificationType.LIKE.toString());
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        List<String> myLikes = tweet.getTweets().getTweetOriginal().getLikesProfileIDsList() == null ? new ArrayList<String>() : tweet.getTweets().getTweetOriginal().getLikesProfileIDsList();
                        // remove takes out only the first matching ID. If there is no match the
                        // list is left as is, and so is the count.
                        boolean removed = myLikes.remove(myProfileID);
                        tweet.getTweets().getTweetOriginal().setLikesProfileIDsList(myLikes);
                        // The count drops by one only when an ID was removed, and never below 0. A
                        // stored 0 with a matching ID stays at 0.
                        int likesCount = tweet.getTweets().getTweetOriginal().getNumberOfLikes();
                        if (removed && likesCount > 0)
                            likesCount--;
                        tweet.getTweets().getTweetOriginal().setNumberOfLikes(likesCount);
                        holder.txtLikeCout.setText(String.valueOf(likesCount));
                        mPresenter.addTweetLike(tweet.getTweets());
                    }
                });
                // Counters are written only when they are positive; a count of 0 keeps the empty
                // text set at the top of the bind.
                if (tweet.getTweets().getTweetOriginal().getNumberOfLikes() > 0) {
                    holder.txtLikeCout.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfLikes()));
                }
                if (tweet.getTweets().getTweetOriginal().getNumberOfComments() > 0) {
                    holder.txtCommentCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfComments()));
                }
                // The retweet counter is written only in this branch and only when it is positive.
                // Otherwise it keeps the empty text set at the top of the bind.
                if (tweet.getTweets().getTweetOriginal().getNumberOfRetweets() > 0) {
                    holder.txtRetweetCount.setText(String.valueOf(tweet.getTweets().getTweetOriginal().getNumberOfRetweets()));
                }
                holder.imgComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.showCommentsFragment(tweet);
                    }
                });
            }
            // The popup menu is created on each tap and anchored to the menu icon.
            holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, holder.imgMenu);
                    popup.inflate(R.menu.saved_post_menu);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Unsaving always uses the original post's ID, so a saved retweet is
                            // removed by the ID of the post it wraps. Any other item returns false
                            // and is left to default handling.
                            if (item.getItemId() == R.id.time_line_tweet_action_unsave) {
                                mPresenter.unSavePost(tweet.getTweets().getTweetOriginal().getTweetsID());
                                return true;
                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            // A tap on the row body opens comments, the same as the comment icon.
            holder.relativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.showCommentsFragment(tweet);

                }
            });
            // Kotlin function types are implemented from Java as Function2. The tapped hashtag's
            // text is passed on as a String, and the returned Unit value is null.
            holder.txtContent.setOnHashtagClickListener(new Function2<SocialView, CharSequence, Unit>() {
                @Override
                public Unit invoke(SocialView view, CharSequence text) {
                    mPresenter.showHashTagSearchFragment(text.toString());
                    return null;
                }
            });
            // The mention callback receives the mention text as a String, which goes straight to
            // the presenter.
            holder.txtContent.setOnMentionClickListener(new Function2<SocialView, String, Unit>() {
                @Override
                public Unit invoke(SocialView view, String text) {
                    mPresenter.mentionClicked(text);
                    return null;
                }
            });
            // The avatar and the name both open the author's posts by user ID. Neither does
            // anything when the item has no profile.
            holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.getProfile() != null)
                        mPresenter.showProfilePost(tweet.getProfile().getUserID());

                }
            });
            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tweet.getProfile() != null)
                        mPresenter.showProfilePost(tweet.getProfile().getUserID());

                }
            });
            // Builds a new retweet that points at the original post both by ID and by object.
            // Because getTweetOriginal is used, retweeting a row that is itself a retweet links to
            // the underlying original, not to the wrapper. ServerValue.TIMESTAMP is Firebase's
            // placeholder that the server replaces with its own time on write. The viewer is
            // recorded as the retweeter.
            holder.imgRetweet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tweets retweet = new Tweets();
                    retweet.setRetweetd(true);
                    retweet.setTweetOriginalID(tweet.getTweets().getTweetOriginal().getTweetsID());
                    retweet.setCreationTime(ServerValue.TIMESTAMP);
                    retweet.setTweetOriginal(tweet.getTweets().getTweetOriginal());
                    retweet.setRetweetedUserID(myProfileID);
                    mPresenter.insertNewTweet(retweet);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size, so the list must be non-null from construction on.
        return lstOfTweets.size();
    }

    /**
     * Caches each row's view lookups once per inflated row, so rebinding reuses the same
     * references without searching the view tree again.
     */
    public class SavedPostViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imgProfile;
        public SocialTextView txtContent;
        public TextView txtName, txtTime;
        public ImageButton imgComment, imgRetweet, imgLike1;
        public LikeButton imgLike;
        public TextView txtCommentCount, txtRetweetCount, txtLikeCout, txtRetweetedBy;
        public LinearLayout linearRetweeted;
        public BetterVideoPlayer videoTweet;
        public LinearLayout linearImages;
        public HorizontalScrollView horizontalImages;
        public ImageView imgMenu, expandedImageView;
        public RelativeLayout relativeView, relativeImages;

        /**
         * Each cast must match the widget type in adapter_my_tweets. A mismatch throws
         * ClassCastException when the holder is created.
         */
        public SavedPostViewHolder(View v) {
            super(v);

            txtTime = (TextView) v.findViewById(R.id.adapter_tweets_time);
            txtContent = (SocialTextView) v.findViewById(R.id.adapter_my_tweets_content);
            txtName = (TextView) v.findViewById(R.id.adapter_my_tweets_name);
            imgProfile = (RoundedImageView) v.findViewById(R.id.adapter_img_profile);
            imgRetweet = (ImageButton) v.findViewById(R.id.adapter_tweets_ib_share);
            imgComment = (ImageButton) v.findViewById(R.id.adapter_tweets_ib_comment);
            // imgLike is the animated LikeButton that reports like and unlike. imgLike1 is a
            // separate ImageButton whose tap is passed on to it during binding.
            imgLike = (LikeButton) v.findViewById(R.id.adapter_tweets_ib_like);
            imgLike1 = (ImageButton) v.findViewById(R.id.adapter_tweets_ib_like1);
            txtLikeCout = (TextView) v.findViewById(R.id.adapter_tweets_tv_like_counter);
            txtCommentCount = (TextView) v.findViewById(R.id.adapter_tweets_tv_comments_counter);
            txtRetweetCount = (TextView) v.findViewById(R.id.adapter_tweets_tv_share_counter);
            txtRetweetedBy = (TextView) v.findViewById(R.id.adapter_my_tweets_txt_retweeted);
            linearRetweeted = (LinearLayout) v.findViewById(R.id.adapter_my_tweets_linear_retweeted);
            videoTweet = (BetterVideoPlayer) v.findViewById(R.id.adapter_my_tweets_video);
            linearImages = (LinearLayout) v.findViewById(R.id.adapter_my_tweets_linear_images);
            imgMenu = (ImageView) v.findViewById(R.id.adapter_my_tweets_img_menu);
            relativeView = (RelativeLayout) v.findViewById(R.id.my_tweets_view);
            expandedImageView = (ImageView) v.findViewById(R.id.expanded_image);
            // Emptied and refilled with thumbnails and a count overlay on every bind of a post
            // with images.
            relativeImages = (RelativeLayout) v.findViewById(R.id.adapter_my_tweets_relative_images);
        }
    }

    /**
     * Builds a CommentsFragment with the item as a Parcelable under "tweet_data" and the viewer's
     * ID under "profile_id". Utils.showFragment then shows it tagged "comment". putParcelable
     * compiles only because TweetsUserModelView is Parcelable.
     */
    private void showCommentsFragment(TweetsUserModelView tweet) {
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable("tweet_data", tweet);
        args.putString("profile_id", myProfileID);
        commentsFragment.setArguments(args);
        Utils.showFragment(commentsFragment, "comment", context);
    }
}
