package com.aldedor.cryptoertalk.pick_media.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldedor.cryptoertalk.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Grid adapter whose first two cells are photo and video camera buttons, followed by the given
 * image paths. It caps selected images at MAX_SELECTED_IMAGES.
 */
public class PickMediaAdapter extends RecyclerView.Adapter<PickMediaAdapter.PickMediaViewHolder> {

    Context context;
    String[] images;
    ImageSelectedListenter callback;
    private final int MAX_SELECTED_IMAGES = 4;
    /**
     * Counts accepted taps on image cells, and is lowered by each deselection.
     */
    private int currentSelectedImages = 0;
    /**
     * Positions of the selected image cells, so a recycled holder shows its own cell's mark.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();


    public class PickMediaViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgItem ,imgSelected;

        public PickMediaViewHolder(View v) {
            super(v);
            imgItem = (ImageView) v.findViewById(R.id.adapter_pick_media_item_img);
            imgSelected = (ImageView) v.findViewById(R.id.adapter_pick_media_item_selected);
        }
    }

    public PickMediaAdapter(String[] images, Context context, ImageSelectedListenter callback) {
        this.images = images;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public PickMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_pick_media, parent, false);

        PickMediaViewHolder viewHolder = new PickMediaViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PickMediaViewHolder holder, final int position){

        // The first two cells are the photo and video camera entries; images follow them
        if(position == 0){
            Picasso.with(context).load(R.drawable.picture).into(holder.imgItem);
        }else if(position == 1){
            Picasso.with(context).load(R.drawable.video_camera).into(holder.imgItem);
        }else {
            String imagePath = images[position - 2];
            Picasso.with(context).load(new File(imagePath)).into(holder.imgItem);
        }
        holder.imgSelected.setVisibility(selectedPositions.get(position) ? View.VISIBLE : View.GONE);

        holder.imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap at the limit is dropped before any callback, so the camera cells are
                // blocked too. Camera taps are not counted, as they may be cancelled.
                if(currentSelectedImages < MAX_SELECTED_IMAGES) {
                    if(position > 1)
                        currentSelectedImages++;
                    // Reported once, on the tap that reaches the limit, e.g. the fourth.
                    if(currentSelectedImages == MAX_SELECTED_IMAGES)
                        callback.reachMaxImagesCount();
                }else
                    return;

                if (position == 0) {
                    callback.onPhotoCameraCliced();
                } else if (position == 1) {
                    callback.onVideoCameraCliced();
                } else {
                    holder.imgSelected.setVisibility(View.VISIBLE);
                    selectedPositions.put(position, true);
                    callback.OnImageSelected(true,images[position - 2]);
                }
            }
        });

        holder.imgSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.imgSelected.setVisibility(View.GONE);
                selectedPositions.delete(position);
                // position - 2 maps the grid cell to its image, because two camera cells come
                // first.
                callback.OnImageSelected(false,images[position - 2]);
                if(currentSelectedImages > 0)
                    currentSelectedImages--;
            }
        });
    }

    @Override
    public int getItemCount(){
        // Two extra cells for the photo and video camera entries.
        return images.length + 2;
    }

    public interface ImageSelectedListenter {
        void OnImageSelected(boolean isSelected,String imagePath);
        void onPhotoCameraCliced();
        void onVideoCameraCliced();
        void reachMaxImagesCount();
    }
}
