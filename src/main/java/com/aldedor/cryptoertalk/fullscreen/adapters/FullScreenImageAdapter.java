/*
 * Pages through a list of image URLs for a ViewPager, inflating one zoomable image page with a
 * close button for each position. instantiateItem loads the URL into a TouchImageView with
 * Picasso, adds the page to the container and returns that same view as the page key.
 * isViewFromObject and destroyItem both rely on that key. The close button only forwards to the
 * listener, and the host decides how to leave the screen.
 */
package com.aldedor.cryptoertalk.fullscreen.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.custom_views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> imageUrls;
    private LayoutInflater inflater;
    private FullScreenAdapterListener listener;

    // constructor
    public FullScreenImageAdapter(Activity activity,
                                  List<String> imageUrls, FullScreenAdapterListener listener) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough; the cast expects the page's root view to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imgDisplay;
        Button btnClose;

        inflater = LayoutInflater.from(activity);
        View viewLayout = inflater.inflate(R.layout.adpter_fullscreen_image, container,
                false);

        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        btnClose = (Button) viewLayout.findViewById(R.id.btnClose);

        // show the image
        Picasso.with(activity).load(imageUrls.get(position)).into(imgDisplay);

        // close button click event
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked();
            }
        });

        // PagerAdapter expects instantiateItem to add the page to the container itself; it was
        // inflated with attachToRoot false, so it is added only here.
        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned from instantiateItem for this position, removed when the
        // pager drops that page.
        container.removeView((RelativeLayout) object);

    }

    public interface FullScreenAdapterListener {
        void onCloseClicked();
    }
}
