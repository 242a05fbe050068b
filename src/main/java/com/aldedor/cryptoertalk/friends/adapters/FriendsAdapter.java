/*
 * Binds a list of user profiles into RecyclerView rows. Each row shows an avatar, full name and
 * user name, has an unfollow button and can be tapped. The unfollow button passes the row's user
 * ID to a callback supplied by the host, which does the actual unfollowing; the adapter itself
 * never changes the list. Tapping a row opens either another user's profile or the signed-in
 * user's own profile, chosen by comparing the row's ID with myProfile's ID while ignoring case.
 * The view holder declared here is also used by SearchfriendsAdapter, so both adapters depend on
 * the adapter_friends layout.
 */
package com.aldedor.cryptoertalk.friends.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendsViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder and sized by getItemCount; the owner must
     * call the adapter's notify methods after changing it.
     */
    public List<UserProfile> profiles;
    public Activity mContext;
    public boolean isFollowers;
    /**
     * Receives unfollow taps; the click handler calls it without a null check, so it must be set
     * before rows can be tapped.
     */
    public UnFollowFriendCallback callback;
    /**
     * The signed-in user's profile: it decides which profile screen a tap opens and is passed to
     * that screen as the "user_profile" argument.
     */
    public UserProfile myProfile;

    public FriendsAdapter(List<UserProfile> profiles, Activity context, boolean isFollowers,
                          UnFollowFriendCallback callback, UserProfile myProfile) {
        this.profiles = profiles;
        this.mContext = context;
        this.isFollowers = isFollowers;
        this.callback = callback;
        this.myProfile = myProfile;
    }

    @Override
    public FriendsAdapter.FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_friends, parent, false);
        return new FriendsViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FriendsViewHolder holder, int position) {
        final UserProfile profile = profiles.get(position);
        Log.d("Friends", "size: " + profile.getFullName());
        // Rows without an image URL leave imgProfile untouched; Picasso loads asynchronously into
        // the holder's view.
        if (profile.getImageURL() != null) {
            Picasso.with(mContext).load(profile.getImageURL()).into(holder.imgProfile);
        }
        holder.txtName.setText(profile.getFullName());
        holder.txtUserName.setText(profile.getUserName());
        // Listeners are set again on every bind because holders are recycled; the final profile
        // captured here ties each click to the data bound at this position.
        holder.btnUnfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.unFollowFriend(profile.getUserID());
            }
        });

        holder.friendsBaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so IDs that differ only in letter case count as the
                // same user and open ProfileFragment.
                if (!profile.getUserID().equalsIgnoreCase(myProfile.getUserID())) {
                    Fragment otherProffile = new OthersProfileFragment();
                    Bundle bundle = new Bundle();
                    // OthersProfileFragment gets both the viewer's profile and the target user's
                    // ID, while the own-profile branch below only needs "user_profile".
                    bundle.putParcelable("user_profile", myProfile);
                    bundle.putString("other_user_id", profile.getUserID());
                    otherProffile.setArguments(bundle);
                    Utils.showFragment(otherProffile,
                            "other_profile", mContext);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user_profile", myProfile);
                    Fragment profileFragment = new ProfileFragment();
                    profileFragment.setArguments(bundle);
                    Utils.showFragment(profileFragment, "profile", mContext);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("Friends", "size: " + "" + profiles.size());
        return profiles.size();
    }

    /**
     * Looks up the child views of one adapter_friends row once per inflated row.
     * SearchfriendsAdapter reuses this holder but never binds btnUnfollow.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder {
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
     * Implemented by the host to unfollow the user with the given ID.
     */
    public interface UnFollowFriendCallback {
        void unFollowFriend(String friendID);
    }
}
