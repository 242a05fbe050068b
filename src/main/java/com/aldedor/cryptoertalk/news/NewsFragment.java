package com.aldedor.cryptoertalk.news;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;

/**
 * News screen. Its drawer item is marked inactive, so the screen only shows that news is not
 * offered yet.
 */
public class NewsFragment extends Fragment {

    /**
     * Kept public and empty because the framework re-creates fragments through the no-argument
     * constructor.
     */
    public NewsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This is not the home screen, so the toolbar shows the back arrow instead of the drawer
        // icon.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).showBackInToolBar(true);
    }
}
