/*
 * Shows chat messages in a list, one row per message, with the sender name, the message text and
 * an optional photo loaded by Picasso. Tapping a sender name opens a profile screen. The viewer's
 * own profile, given at construction, decides which profile screen opens and is passed along in
 * that screen's arguments. The activity given at construction hosts the fragment change.
 */
package com.aldedor.cryptoertalk.chat.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.chat.models.FriendlyMessage;
import com.aldedor.cryptoertalk.data.user_data.models.UserProfile;
import com.aldedor.cryptoertalk.others_profile.OthersProfileFragment;
import com.aldedor.cryptoertalk.profile.ProfileFragment;
import com.aldedor.cryptoertalk.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<FriendlyMessage> {
    Activity mActivity;
    UserProfile myProfile;

    public MessageAdapter(Context context, int resource, List<FriendlyMessage> objects,Activity activity,UserProfile profile) {
        super(context, resource, objects);
        mActivity = activity;
        myProfile = profile;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the layout is inflated only when no old row is offered. Inflation
        // casts the adapter's context to Activity, so the adapter must be built with an activity
        // context.
        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_message, parent, false);
        }

        ImageView photoImageView = (ImageView) convertView.findViewById(R.id.photoImageView);
        TextView messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        final FriendlyMessage message = getItem(position);

        // A message counts as a photo when its photo URL is non-null. Otherwise the photo view is
        // set to GONE so that a recycled row does not keep an earlier image.
        boolean isPhoto = message.getPhotoUrl() != null;
            messageTextView.setText(message.getText());
        if (isPhoto) {
            photoImageView.setVisibility(View.VISIBLE);
            Picasso.with(photoImageView.getContext())
                    .load(message.getPhotoUrl())
                    .into(photoImageView);
        } else {
            messageTextView.setVisibility(View.VISIBLE);
            photoImageView.setVisibility(View.GONE);
        }
        // The name gets a trailing colon and space, so a sender "user" is shown as "user: ".
        nameTextView.setText(message.getName() + ": ");
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IDs are compared ignoring case. A different ID opens the other user's profile,
                // with both the viewer's profile and the sender's ID in the arguments. A matching
                // ID opens the viewer's own profile screen.
                if (!message.getUserID().equalsIgnoreCase(myProfile.getUserID())){
                    Fragment mFragment = new OthersProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user_profile",myProfile);
                    bundle.putString("other_user_id",message.getUserID());
                    mFragment.setArguments(bundle);
                    Utils.showFragment(mFragment,"other_profile",mActivity);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user_profile",myProfile);
                    Fragment fragment = new ProfileFragment();
                    fragment.setArguments(bundle);
                    Utils.showFragment(fragment,"profile",mActivity);
                }
            }
        });
        return convertView;
    }
}
