/*
 * Plain model of a hashtag record: its ID, its title, the IDs of the tweets that use it and a
 * tweet count, read and written only through getters and setters.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

import java.util.List;

public class HashTag {

    private String hashTagID;
    private List<String> tweetsIDs;
    /**
     * Stored separately from tweetsIDs and never derived from it, so whoever changes one must also
     * update the other.
     */
    private int numberOfTweets;
    private String hashTagTitle;

    public HashTag() {
    }

    public String getHashTagID() {
        return hashTagID;
    }

    public void setHashTagID(String hashTagID) {
        this.hashTagID = hashTagID;
    }

    public List<String> getTweetsIDs() {
        return tweetsIDs;
    }

    public void setTweetsIDs(List<String> tweetsIDs) {
        this.tweetsIDs = tweetsIDs;
    }

    public int getNumberOfTweets() {
        return numberOfTweets;
    }

    public void setNumberOfTweets(int numberOfTweets) {
        this.numberOfTweets = numberOfTweets;
    }

    public String getHashTagTitle() {
        return hashTagTitle;
    }

    public void setHashTagTitle(String hashTagTitle) {
        this.hashTagTitle = hashTagTitle;
    }
}
