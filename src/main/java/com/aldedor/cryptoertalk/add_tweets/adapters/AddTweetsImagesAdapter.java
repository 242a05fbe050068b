/*
 * Shows each picked image as a thumbnail in a RecyclerView: getItemCount reports the list's size,
 * onCreateViewHolder inflates one row layout, and onBindViewHolder has Picasso load the Uri at
 * that position into the row's ImageView.
 */
package com.aldedor.cryptoertalk.add_tweets.adapters;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldedor.cryptoertalk.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Thumbnails of the images picked for a new tweet, in the compose dialog's horizontal list.
 */
public class AddTweetsImagesAdapter extends RecyclerView.Adapter<AddTweetsImagesAdapter.ImagesViewHolder> {

    /**
     * Kept by reference, not copied, so changes the caller makes to the list show only after this
     * adapter is notified of them.
     */
    List<Uri> images;
    Activity context;

    public class ImagesViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgItem;

        public ImagesViewHolder(View v) {
            super(v);
            imgItem = (ImageView) v.findViewById(R.id.adapter_add_tweets_images_img);
        }
    }

    public AddTweetsImagesAdapter(List<Uri> images, Activity context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public ImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_add_tweets_images, parent, false);
        return new ImagesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImagesViewHolder holder, int position) {
        // A recycled row starts a new Picasso request for its ImageView, which replaces any load
        // still pending for that view.
        Picasso.with(context).load(images.get(position)).into(holder.imgItem);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
