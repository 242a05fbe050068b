package com.aldedor.cryptoertalk.fullscreen;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.fullscreen.adapters.FullScreenImageAdapter;

import java.util.List;

/**
 * Full-screen dialog that pages through a tweet's images, starting at the tapped one. Each page
 * zooms on its own and closes the dialog with its close button.
 */
public class FullScreenImageActivity extends DialogFragment implements FullScreenImageAdapter.FullScreenAdapterListener {

    /**
     * Assigned in onCreateView, which runs before onActivityCreated, so the pager exists by the
     * time the adapter is attached.
     */
    ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_full_screen_image, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.full_screen_pager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // "images" holds the image URLs and "position" the index of the tapped image
        List<String> images = getArguments().getStringArrayList("images");
        viewPager.setAdapter(new FullScreenImageAdapter(getActivity(), images, this));
        // This comes after setAdapter because the pager has no pages to move to until then. A
        // missing "position" reads as 0, which opens the first image.
        viewPager.setCurrentItem(getArguments().getInt("position"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window exists only once it is showing, so it is stretched to full screen here.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Called by the adapter when a page's close button is tapped. It closes the whole dialog, not
     * just that page.
     */
    @Override
    public void onCloseClicked() {
        dismiss();
    }
}
