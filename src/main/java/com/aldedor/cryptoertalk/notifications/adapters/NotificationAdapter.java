/*
 * Renders notification rows in a RecyclerView and turns a tap on a row into navigation plus a seen
 * update. Each bind shows the tweet author's image or a default, shows the notification text and
 * tints the row by its seen flag. The click listener then opens either the follower's profile or
 * the tweet's comments, passing the signed-in user's profile along. It also asks the notification
 * repository to mark that notification seen for that user.
 */
package com.aldedor.cryptoertalk.notifications.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedor.cryptoertalk.Injection;
import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.comments.CommentsFragment;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModelView;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.notifications.NotificationType;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.squareup.picasso.Picasso;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * RecyclerView adapter over a caller-owned list, held by reference and not copied, so changes the
 * caller makes appear only once the adapter is notified.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotifcationHolder> {

    /**
     * Activity used for Picasso loads, colour resources and as the host for the fragment
     * transactions a click starts.
     */
    public Activity mContext;
    public List<NotificationModelView> notificationModels;
    /**
     * Signed-in user's profile. Its user ID keys the seen update, and the profile is passed to
     * whichever fragment a click opens.
     */
    public UserProfile myProfile;

    public NotificationAdapter(List<NotificationModelView> notificationModels, Activity mContext, UserProfile profile) {
        this.mContext=mContext;
        this.notificationModels = notificationModels;
        this.myProfile=profile;
    }

    @Override
    public NotifcationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notifications, parent, false);
        return new NotifcationHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifcationHolder holder, int position) {

        // Captured as final so the click listener below acts on the notification bound now, not on
        // whatever position this holder shows later.
        final NotificationModelView model = notificationModels.get(position);

        // All three links are checked before loading. Any missing one sets the default drawable
        // explicitly, so a recycled row does not keep the previous row's picture.
        if(model.getTweet()!=null&& model.getTweet().getProfile()!=null&& model.getTweet().getProfile().getImageURL()!=null)
            Picasso.with(mContext).load(model.getTweet().getProfile().getImageURL()).into(holder.imgProfle);
        else
            holder.imgProfle.setImageResource(R.drawable.profile_default);

        holder.txtContent.setText(model.getModel().getContent());

        // Seen notifications get a white background; unseen ones get the layout's background
        // again, so a recycled row does not keep a seen row's white.
        if(model.getModel().isSeen())
            holder.baseView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        else
            holder.baseView.setBackgroundColor(Color.parseColor("#E3F2FD"));

        // A new listener is set on every bind, replacing the one left from the holder's previous
        // row.
        holder.baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The type is compared case-insensitively with FOLLOW's string form. Every other
                // type, whatever it is, falls to the comments branch.
                if(model.getModel().getNotificationType().equalsIgnoreCase(NotificationType.FOLLOW.toString()))
                {
                    Fragment profileFragment= new OthersProfileFragment();

                    Bundle profileBundle=new Bundle();
                    // The keys "user_profile" and "other_user_id" are the ones
                    // OthersProfileFragment reads in onActivityCreated to start its presenter.
                    profileBundle.putParcelable("user_profile",myProfile);
                    profileBundle.putString("other_user_id", model.getModel().getFollowerID());
                    profileFragment.setArguments(profileBundle);

                    Utils.showFragment(profileFragment,"other_profile",mContext);
                }
                else
                {
                    Fragment commentsFragment=new CommentsFragment();

                    Bundle commentsBundle=new Bundle();
                    // These are the same three keys OthersProfileFragment.showCommentsFragment
                    // builds, so CommentsFragment gets one argument shape from both places.
                    commentsBundle.putParcelable("tweet_data",model.getTweet());
                    commentsBundle.putString("profile_id",myProfile.getUserID());
                    commentsBundle.putParcelable("user_profile",myProfile);

                    commentsFragment.setArguments(commentsBundle);
                    Utils.showFragment(commentsFragment,"comment",mContext);
                }

                // Runs after navigation in both branches and marks this notification seen on the
                // repository for the signed-in user. Nothing here changes the local model, so this
                // row's colour is not redrawn by the click.
                Injection.provideNotificationRepo().updateNotificationSeenStatus(myProfile.getUserID(), model.getModel().getNotificationID(), true, new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                       e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("Notification","update Success ");
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return this.notificationModels.size();
    }

    /**
     * Looks up the row's three views once per inflated layout, so each bind reuses them instead of
     * searching the view tree.
     */
    public class NotifcationHolder extends RecyclerView.ViewHolder {

        public ImageView imgProfle;
        public TextView txtContent;
        public ConstraintLayout baseView;


        public NotifcationHolder(View itemView) {
            super(itemView);

            imgProfle = (ImageView)itemView.findViewById(R.id.adapter_img_profile);
            txtContent = (TextView)itemView.findViewById(R.id.notification_txt_content);
            baseView = (ConstraintLayout) itemView.findViewById(R.id.notifications_base_view);
        }
    }
}
