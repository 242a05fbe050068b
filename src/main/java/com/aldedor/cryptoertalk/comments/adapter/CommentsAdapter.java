/*
 * Binds a list of Comment objects to RecyclerView rows, showing the author image and name, the
 * text with clickable mentions and hashtags, a relative creation time, and like, dislike and
 * retweet counts. Each bind checks the comment's like list against the current user's ID, ignoring
 * case, to set the like button. It then installs listeners that change the comment's like and
 * dislike lists in place and pass the whole comment to the presenter to save. Liking removes the
 * user from the dislikes, and disliking while the like button is on removes them from the likes.
 * Mention, hashtag and retweet taps go to the presenter.
 */
package com.aldedor.cryptoertalk.comments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsContract;
import com.aldedor.cryptoertalk.data.add_tweets.models.Comment;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.utils.Utils;
import com.hendraanggrian.socialview.SocialView;
import com.hendraanggrian.widget.SocialTextView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {


    /**
     * Stored as given, not copied, so the listeners' changes to each Comment are visible through
     * the caller's list; a null list is treated as empty by getItemCount.
     */
    private List<Comment> lstOfComments;
    private Context context;
    private CommentsContract.Presenter mPresenter;
    /**
     * Its getUserID() is called with equalsIgnoreCase whenever a like or dislike list is scanned,
     * so the profile and its ID must be non-null before any row with a non-empty list is bound or
     * tapped.
     */
    private UserProfile myProfile;

    public CommentsAdapter(List<Comment> lstOfComments, Context context, CommentsContract.Presenter mPresenter, UserProfile myProfile) {
        this.lstOfComments = lstOfComments;
        this.context = context;
        this.mPresenter = mPresenter;
        this.myProfile = myProfile;
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_comments, parent, false);
        return new CommentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, int position) {
        // Position comes from the RecyclerView and stays below getItemCount(), so it is within the
        // list.
        Comment comment = lstOfComments.get(position);

        // A null image URL skips the load; otherwise Picasso fetches the image asynchronously into
        // the row's ImageView.
        if (comment.getCommentProfileImg() != null)
            Picasso.with(context).load(comment.getCommentProfileImg()).into(holder.imgProfile);
        holder.txtProfileName.setText(comment.getCommentProfileName());
        // Counters are cleared first, so a recycled row shows no count of the previous comment,
        // and then set only when the list has entries.
        holder.txtLikeCout.setText("");
        holder.txtDisLikeCount.setText("");
        holder.txtRetweetCount.setText("");
        if (comment.getListOfLikes() != null && comment.getListOfLikes().size() > 0) {
            holder.txtLikeCout.setText(String.valueOf(comment.getListOfLikes().size()));
        }
        if (comment.getListOfDisLikes() != null && comment.getListOfDisLikes().size() > 0) {
            holder.txtDisLikeCount.setText(String.valueOf(comment.getListOfDisLikes().size()));
        }
        if (comment.getListOfRetweets() != null && comment.getListOfRetweets().size() > 0) {
            holder.txtRetweetCount.setText(String.valueOf(comment.getListOfRetweets().size()));
        }
        holder.txtCommentContent.setText(comment.getCommentContent());

        //implementing like functionality of comment
        holder.imgLike.setLiked(false);
        // The button was reset to off just above, so a recycled row never keeps the previous
        // comment's state. It turns on when any entry matches the user's ID ignoring case, e.g.
        // likes ["abc","XYZ"] with user "xyz" gives a liked button.
        if (comment.getListOfLikes() != null && comment.getListOfLikes().size() > 0) {
            Iterator<String> iterator = comment.getListOfLikes().iterator();
            while (iterator.hasNext()) {
                String userId = iterator.next();
                if (myProfile.getUserID().equalsIgnoreCase(userId)) {
                    holder.imgLike.setLiked(true);
                    break;
                }

            }
        }

        //implementing dislike functionality of comment
        if (comment.getListOfDisLikes() == null || comment.getListOfDisLikes().size() == 0) {
            holder.imgDislike.setImageResource(R.drawable.dislike_btn);
        }
        if (comment.getListOfDisLikes() != null && comment.getListOfDisLikes().size() > 0) {
            Iterator<String> iterator = comment.getListOfDisLikes().iterator();
            while (iterator.hasNext()) {
                String userId = iterator.next();
                if (myProfile.getUserID().equalsIgnoreCase(userId)) {
                    holder.imgDislike.setImageResource(R.drawable.dislike_btn);
                    break;
                }

            }
        }

        //set creation time of comment
        try {
            // Any exception from formatting falls back to the "just now" string, including the
            // NullPointerException thrown by toString() when the creation time is null.
            holder.txtCreationTime.setText(Utils.getTweetTime(comment.getCreationTime().toString()));
        } catch (Exception e) {
            holder.txtCreationTime.setText(context.getResources().getString(R.string.just_now));
        }


        //implement mentions and hashtags focus...
        holder.txtCommentContent.setOnMentionClickListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView view, String s) {
                mPresenter.mentionClicked(s);
                return null;
            }
        });

        holder.txtCommentContent.setHashtagTextChangedListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView socialView, String s) {
                mPresenter.showSearchHashTagFragment(s);
                return null;
            }
        });

        // Each bind installs fresh anonymous listeners that capture this position's comment and
        // holder, replacing those of the previous binding, so a recycled row acts on the comment
        // now shown. This secondary button only forwards its tap, so it goes through the
        // LikeButton's own click handling.
        holder.imgLike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.imgLike.callOnClick();

            }
        });

        //implement click listeners
        holder.imgLike.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The user's ID is appended without a membership check, and a new list is made
                // when the comment has none. For example, null likes become ["me"] and the counter
                // shows 1 before the comment is sent to addLikeComment.
                List<String> lst;
                if (comment.getListOfLikes() == null) {
                    lst = new ArrayList<>();
                } else {
                    lst = comment.getListOfLikes();
                }
                lst.add(myProfile.getUserID());
                comment.setListOfLikes(lst);

                int count = (comment.getListOfLikes().size());

                holder.txtLikeCout.setText(String.valueOf(count));
                mPresenter.addLikeComment(comment);
                //disliked count and icon change
                if (comment.getListOfDisLikes() != null && comment.getListOfDisLikes().size() > 0) {
                    Iterator<String> iterator = comment.getListOfDisLikes().iterator();
                    while (iterator.hasNext()) {
                        String userId = iterator.next();
                        if (!myProfile.getUserID().equalsIgnoreCase(userId)) {
                        } else {

                            List<String> lstDisLiked;
                            if (comment.getListOfDisLikes() == null) {
                                lstDisLiked = new ArrayList<>();
                            } else {
                                lstDisLiked = comment.getListOfDisLikes();
                            }
                            lstDisLiked.remove(myProfile.getUserID());
                            comment.setListOfDisLikes(lstDisLiked);
                            int disLiked = comment.getListOfDisLikes().size();
                            if (disLiked > 0) {
                                holder.txtDisLikeCount.setText(String.valueOf(disLiked));
                            } else {
                                holder.txtDisLikeCount.setText("");
                            }
                            holder.imgDislike.setImageResource(R.drawable.dislike_btn);
                            mPresenter.dislikeComment(comment);
                            break;
                        }

                    }
                }

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                // Removes the user's ID from the likes and blanks the counter at zero, e.g. ["me"]
                // becomes [] and shows nothing. The same addLikeComment call used for liking saves
                // the removal, since it always gets the whole updated comment.
                List<String> lstLiked;
                if (comment.getListOfLikes() == null) {
                    lstLiked = new ArrayList<>();
                } else {
                    lstLiked = comment.getListOfLikes();
                }
                lstLiked.remove(myProfile.getUserID());
                comment.setListOfLikes(lstLiked);
                int liked = comment.getListOfLikes().size();
                if (liked > 0) {
                    holder.txtLikeCout.setText(String.valueOf(liked));
                } else {
                    holder.txtLikeCout.setText("");
                }

                mPresenter.addLikeComment(comment);

            }
        });


        //implement dislike functionality here
        holder.imgDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks toggle: this scan decides whether the current user, matched ignoring
                // case, already appears among the dislikes; a null or empty list leaves the flag
                // false.
                boolean alreadyDisliked = false;
                if (comment.getListOfDisLikes() != null && comment.getListOfDisLikes().size() != 0) {
                    if (comment.getListOfDisLikes() != null && comment.getListOfDisLikes().size() > 0) {
                        Iterator<String> iterator = comment.getListOfDisLikes().iterator();
                        while (iterator.hasNext()) {
                            String userId = iterator.next();
                            if (!myProfile.getUserID().equalsIgnoreCase(userId)) {

                            } else {
                                alreadyDisliked = true;
                                break;
                            }

                        }
                    }

                }

                // Not yet disliked: the ID is appended (a null list becomes ["me"], counter 1) and
                // dislikeComment saves it.
                if (alreadyDisliked == false) {
                    List<String> lst;
                    if (comment.getListOfDisLikes() == null) {
                        lst = new ArrayList<>();
                    } else {
                        lst = comment.getListOfDisLikes();
                    }
                    lst.add(myProfile.getUserID());
                    comment.setListOfDisLikes(lst);
                    int disLiked = comment.getListOfDisLikes().size();

                    holder.txtDisLikeCount.setText(String.valueOf(disLiked));
                    holder.imgDislike.setImageResource(R.drawable.dislike_btn);
                    mPresenter.dislikeComment(comment);

                    //change like functionality of post here
                    if (holder.imgLike.isLiked()) {
                        List<String> lstLiked;
                        if (comment.getListOfLikes() == null) {
                            lstLiked = new ArrayList<>();
                        } else {
                            lstLiked = comment.getListOfLikes();
                        }
                        lstLiked.remove(myProfile.getUserID());
                        comment.setListOfLikes(lstLiked);
                        int liked = comment.getListOfLikes().size();
                        if (liked > 0) {
                            holder.txtLikeCout.setText(String.valueOf(liked));
                        } else {
                            holder.txtLikeCout.setText("");
                        }

                        holder.imgLike.setLiked(false);
                        mPresenter.addLikeComment(comment);
                    }

                } else {
                    // Already disliked: the click withdraws the dislike, e.g. ["me"] becomes []
                    // and the counter is blanked, and the change is saved with the same
                    // dislikeComment call used for adding.
                    List<String> lst;
                    if (comment.getListOfDisLikes() == null) {
                        lst = new ArrayList<>();
                    } else {
                        lst = comment.getListOfDisLikes();
                    }
                    lst.remove(myProfile.getUserID());
                    comment.setListOfDisLikes(lst);
                    int disLiked = comment.getListOfDisLikes().size();

                    if (disLiked > 0) {
                        holder.txtDisLikeCount.setText(String.valueOf(disLiked));
                    } else {
                        holder.txtDisLikeCount.setText("");
                    }
                    holder.imgDislike.setImageResource(R.drawable.dislike_btn);
                    mPresenter.dislikeComment(comment);
                }

            }
        });



        //implement retweet fucnioality of post

        holder.imgRetweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comments without a profile ID ignore the tap. Otherwise the whole comment goes
                // to insertTweet; the retweet counter is not changed here and only reflects the
                // list on the next bind.
                if (comment.getCommentProfileID() != null) {
                    mPresenter.insertTweet(comment);

                }


            }
        });

        //implement user handle and hashtag handle functionality here


        holder.txtCommentContent.setOnMentionClickListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView view, String s) {
                mPresenter.mentionClicked(s);
                return null;
            }
        });

        // Tapping a hashtag opens the hashtag search with the tapped tag's text.
        holder.txtCommentContent.setOnHashtagClickListener(new Function2<SocialView, String, Unit>() {
            @Override
            public Unit invoke(SocialView view, String s) {
                mPresenter.showSearchHashTagFragment(s);
                return null;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called on it.
        if (lstOfComments != null) {
            return lstOfComments.size();
        } else {
            return 0;
        }
    }


    /**
     * Looks up every row view once, when the row is inflated, so binding only reads these fields.
     * It is an inner class, so each holder keeps a reference to its adapter.
     */
    public class CommentsViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgProfile;
        public TextView txtProfileName;
        public TextView txtCreationTime;
        public SocialTextView txtCommentContent;
        /**
         * The like, retweet and dislike counters stay blank while their list is null or empty and
         * show the list size otherwise.
         */
        public TextView txtLikeCout;
        public TextView txtRetweetCount;
        public TextView txtDisLikeCount;
        public ImageButton imgDislike;
        public ImageButton imgRetweet;
        /**
         * Keeps the liked or unliked state that onBindViewHolder sets and the dislike handler
         * reads through isLiked().
         */
        public LikeButton imgLike;
        /**
         * A separate button from the same layout whose only job is to forward taps to imgLike.
         */
        public ImageButton imgLike1;


        public CommentsViewHolder(View view) {
            super(view);

            imgProfile = (ImageView) view.findViewById(R.id.adapter_comments_img_profile);
            txtProfileName = (TextView) view.findViewById(R.id.adapter_comments_txt_name);
            txtCreationTime = (TextView) view.findViewById(R.id.adapter_comments_txt_time);
            txtCommentContent = (SocialTextView) view.findViewById(R.id.adapter_comments_txt_content);

            txtLikeCout = (TextView) view.findViewById(R.id.adapter_comment_tv_like_counter1);
            txtRetweetCount = (TextView) view.findViewById(R.id.adapter_comment_tv_share_counter);
            txtDisLikeCount = (TextView) view.findViewById(R.id.adapter_comment_tv_unlike_counter);
            imgLike = (LikeButton) view.findViewById(R.id.adapter_comment_ib_like);
            imgDislike = (ImageButton) view.findViewById(R.id.adapter_comment_ib_unlike);
            imgRetweet = (ImageButton) view.findViewById(R.id.adapter_comment_ib_share);
            imgLike1 = (ImageButton) view.findViewById(R.id.adapter_comment_ib_like1);
        }
    }


}
