/*
 * Lightweight hashtag entry with a title, an ID and a tweet count, used by the data source to
 * check, insert, update, look up and list hashtags.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

public class HashTagTitle {

    private String title;
    private String hasTagID;
    /**
     * Starts at zero, so a fresh entry counts no tweets until it is set.
     */
    private int numberofTweets = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHasTagID() {
        return hasTagID;
    }

    public void setHasTagID(String hasTagID) {
        this.hasTagID = hasTagID;
    }

    public int getNumberofTweets() {
        return numberofTweets;
    }

    public void setNumberofTweets(int numberofTweets) {
        this.numberofTweets = numberofTweets;
    }
}
