/*
 * Lists trending hashtags with the most-tweeted first, and sends a tapped hashtag's title and ID
 * to the search presenter's showTrendTweet. Rows are bound by mapping each position to the mirror
 * index in hashTagTitles, so the list itself is never reordered.
 */
package com.aldedor.cryptoertalk.search_tweet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldedor.cryptoertalk.R;
import com.aldedor.cryptoertalk.data.add_tweets.models.HashTagTitle;
import com.aldedor.cryptoertalk.search_tweet.SearchTweetContract;

import java.util.List;

/**
 * One row per trending hashtag; a tap opens that hashtag's tweets through the presenter.
 */
public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.TrendsViewHolder> {

    /**
     * The trends arrive ordered by number of tweets, fewest first.
     */
    List<HashTagTitle> hashTagTitles;
    SearchTweetContract.Presenter mPresenter;
    Activity mContext;

    public TrendsAdapter(List<HashTagTitle> hashTagTitles, SearchTweetContract.Presenter presenter, Activity context) {
        this.hashTagTitles = hashTagTitles;
        this.mPresenter = presenter;
        this.mContext = context;
    }

    @Override
    public TrendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_trends, parent, false);
        return new TrendsViewHolder(v);
    }

    /**
     * Example with three trends stored fewest first: position 0 reads index 3 - 1 - 0 = 2, the
     * most tweeted, and position 2 reads index 0. The list must keep the size reported by
     * getItemCount while rows are bound, or the index goes out of range.
     */
    @Override
    public void onBindViewHolder(TrendsViewHolder holder, int position) {
        // read from the end, so the hashtag with the most tweets is the first row
        final HashTagTitle hashTagTitle = hashTagTitles.get(hashTagTitles.size() - 1 - position);
        holder.txtTitle.setText("#" + hashTagTitle.getTitle());
        // Set on every bind because holders are recycled, so each tap uses this position's
        // hashtag; the presenter gets the bare title, without the "#" added for display.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.showTrendTweet(hashTagTitle.getTitle(), hashTagTitle.getHasTagID());
            }
        });
    }

    @Override
    public int getItemCount() {
        return hashTagTitles.size();
    }

    public static class TrendsViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;

        public TrendsViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.adapter_trends_title);
        }
    }
}
