/*
 * Shows a list of suggested profiles in a RecyclerView, one row per profile with the user name and
 * a checkbox, using the interests currencies row layout. Ticking or unticking a box stores the new
 * state in that profile's model and passes the profile to the OnFollowClicked listener as added or
 * removed. The list is held by reference, so the models themselves carry each row's checked state
 * across scrolling and rebinding.
 */
package com.aldedor.cryptoertalk.suggested_following.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.suggested_following.adapters.models.SuggestedFollowingModel;

import java.util.List;

/**
 * Row count and contents come straight from lst, so any change to the list must be followed by a
 * notify call for rows to stay in step.
 */
public class SuggestedFollowingAdapter extends RecyclerView.Adapter<SuggestedFollowingAdapter.ViewHolder> {
    List<SuggestedFollowingModel> lst;
    OnFollowClicked listener;

    public SuggestedFollowingAdapter(List<SuggestedFollowingModel> lst, OnFollowClicked listener) {
        this.lst = lst;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.interests_currencies_adapter, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SuggestedFollowingAdapter.ViewHolder holder, int position) {
        final SuggestedFollowingModel profile = lst.get(position);
        holder.txtCurrencyTitle.setText(profile.getUserName());
        // The old listener is removed before setChecked, because a recycled holder still carries
        // the previous row's listener, and restoring the state would otherwise report a follow
        // change for the wrong profile.
        holder.checkCurrency.setOnCheckedChangeListener(null);
        holder.checkCurrency.setChecked(profile.isChecked());

        holder.checkCurrency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box has already toggled when this runs, so its current state decides whether
                // the profile is added or removed.
                if (holder.checkCurrency.isChecked()) {
                    profile.setChecked(true);
                    listener.onFollowAdded(profile);
                } else {
                    profile.setChecked(false);
                    listener.onFollowReomved(profile);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lst.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCurrencyTitle;
        public CheckBox checkCurrency;

        public ViewHolder(View myView) {

            super(myView);
            txtCurrencyTitle = (TextView) myView.findViewById(R.id.intersts_adapter_currnecy_title);
            checkCurrency = (CheckBox) myView.findViewById(R.id.interests_adapter_check);
        }
    }

    /**
     * Receives the profile whose box the user toggled, after its checked flag has been updated.
     */
    public interface OnFollowClicked {
        public void onFollowAdded(SuggestedFollowingModel profile);

        public void onFollowReomved(SuggestedFollowingModel profile);
    }

}
