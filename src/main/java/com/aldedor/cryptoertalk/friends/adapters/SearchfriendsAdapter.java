/*
 * Shows search results with the same adapter_friends layout and FriendsViewHolder as
 * FriendsAdapter, binding avatar, full name and user name. Unlike FriendsAdapter, it attaches no
 * listener to the unfollow button. Tapping a row opens OthersProfileFragment for another user, or
 * ProfileFragment when the row's ID matches the signed-in user's ID, compared while ignoring case.
 */
package com.aldedor.cryptoertalk.friends.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Typed with FriendsAdapter's holder so that both adapters share one row layout and one set of
 * view lookups.
 */
public class SearchfriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendsViewHolder> {

    public List<UserProfile> profiles;
    public Activity mContext;
    /**
     * Signed-in user; its ID is compared with each tapped row's ID, and it is passed on as
     * "user_profile".
     */
    public UserProfile myProfile;

    public SearchfriendsAdapter(List<UserProfile> profiles, Activity context, UserProfile myProfile) {
        this.profiles = profiles;
        this.mContext = context;
        this.myProfile = myProfile;
    }

    @Override
    public FriendsAdapter.FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_friends, parent, false);
        return new FriendsAdapter.FriendsViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FriendsAdapter.FriendsViewHolder holder, int position) {
        // profiles is read by position, so the list must not change without a matching notify
        // call.
        final UserProfile profile = profiles.get(position);
        Log.d("Friends", "size: " + profile.getFullName());
        if (profile.getImageURL() != null) {
            Picasso.with(mContext).load(profile.getImageURL()).into(holder.imgProfile);
        }
        holder.txtName.setText(profile.getFullName());
        holder.txtUserName.setText(profile.getUserName());
        holder.friendsBaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myProfile's ID is the receiver of equalsIgnoreCase here, so it must be non-null.
                if (!myProfile.getUserID().equalsIgnoreCase(profile.getUserID())) {
                    Fragment otherProffile = new OthersProfileFragment();
                    Bundle bundle = new Bundle();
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
        return profiles.size();
    }
}
