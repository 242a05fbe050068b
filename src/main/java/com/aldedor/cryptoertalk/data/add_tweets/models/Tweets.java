/*
 * Represents a timeline entry that wraps a TweetOriginal. It adds its own like, dislike and
 * comment counts with the matching lists, spam reports, a creation time and, for a retweet, the
 * retweeting user's ID. It travels between Android components as a Parcelable, with the Parcel
 * constructor and writeToParcel keeping one positional field order. compareTo lets collections
 * sort entries by the wrapped original's creation time, and it treats entries as equal when that
 * time is missing or not numeric.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.firebase.database.ServerValue;

import java.util.List;

/**
 * Tweet or retweet wrapper around a TweetOriginal; compareTo orders tweets oldest-first by the
 * original's creation time, and the timeline builders reverse the sorted list to show the newest
 * first.
 */
public class Tweets implements Parcelable, Comparable<Tweets> {

    /**
     * Parcelled as 1 for true and 0 for false, unlike TweetOriginal.containsMedia, which uses the
     * reverse.
     */
    private boolean isRetweetd = false;
    /**
     * Kept alongside tweetOriginal; nothing here checks that it matches
     * tweetOriginal.getTweetsID().
     */
    private String tweetOriginalID;
    private TweetOriginal tweetOriginal;
    private int numberOfLikes;
    private List<String> lstOfLilkes;
    private int numberOfDislikes;
    private List<String> lstOfDisLikes;
    private int numberOfComments;
    private List<Comment> lstOfComments;
    /**
     * This entry's own creation time, separate from the original's. compareTo ignores it and uses
     * only tweetOriginal's time, so a retweet sorts by when the original was posted.
     */
    private Object creationTime;
    private List<String> reportedSpamsIDs;

    private String retweetedUserID;
    public Tweets(){

    }

    public Tweets(Parcel in) {
        isRetweetd = in.readInt() == 1;
        tweetOriginalID = in.readString();
        // readValue recreates the TweetOriginal from the class name that writeValue stored, using
        // its CREATOR, and yields null when null was written. The cast relies on the matching
        // writeValue call in writeToParcel.
        tweetOriginal = (TweetOriginal) in.readValue(TweetOriginal.class.getClassLoader());
        numberOfLikes = in.readInt();
        lstOfLilkes = in.createStringArrayList();
        numberOfComments = in.readInt();
        lstOfComments = in.createTypedArrayList(Comment.CREATOR);
        creationTime = in.readValue(ServerValue.TIMESTAMP.getClass().getClassLoader());
        reportedSpamsIDs = in.createStringArrayList();
        // Dislikes are read list first, then count, after reportedSpamsIDs. This differs from
        // field declaration order and must stay mirrored in writeToParcel.
        lstOfDisLikes = in.createStringArrayList();
        numberOfDislikes = in.readInt();
        retweetedUserID = in.readString();
    }

    public static final Creator<Tweets> CREATOR = new Creator<Tweets>() {
        @Override
        public Tweets createFromParcel(Parcel in) {
            return new Tweets(in);
        }

        @Override
        public Tweets[] newArray(int size) {
            return new Tweets[size];
        }
    };

    public boolean isRetweetd() {
        return isRetweetd;
    }

    public void setRetweetd(boolean retweetd) {
        isRetweetd = retweetd;
    }

    public String getTweetOriginalID() {
        return tweetOriginalID;
    }

    public void setTweetOriginalID(String tweetOriginalID) {
        this.tweetOriginalID = tweetOriginalID;
    }

    public TweetOriginal getTweetOriginal() {
        return tweetOriginal;
    }

    public void setTweetOriginal(TweetOriginal tweetOriginal) {
        this.tweetOriginal = tweetOriginal;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public List<String> getLstOfLilkes() {
        return lstOfLilkes;
    }

    public void setLstOfLilkes(List<String> lstOfLilkes) {
        this.lstOfLilkes = lstOfLilkes;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public List<Comment> getLstOfComments() {
        return lstOfComments;
    }

    public void setLstOfComments(List<Comment> lstOfComments) {
        this.lstOfComments = lstOfComments;
    }

    public Object getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Object creationTime) {
        this.creationTime = creationTime;
    }

    public List<String> getReportedSpamsIDs() {
        return reportedSpamsIDs;
    }

    public void setReportedSpamsIDs(List<String> reportedSpamsIDs) {
        this.reportedSpamsIDs = reportedSpamsIDs;
    }

    public List<String> getLstOfDisLikes() {
        return lstOfDisLikes;
    }

    public void setLstOfDisLikes(List<String> lstOfDisLikes) {
        this.lstOfDisLikes = lstOfDisLikes;
    }

    public int getNumberOfDislikes() {
        return numberOfDislikes;
    }

    public void setNumberOfDislikes(int numberOfDislikes) {
        this.numberOfDislikes = numberOfDislikes;
    }

    public String getRetweetedUserID() {
        return retweetedUserID;
    }

    public void setRetweetedUserID(String retweetedUserID) {
        this.retweetedUserID = retweetedUserID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isRetweetd ? 1 : 0);
        dest.writeString(tweetOriginalID);
        dest.writeValue(tweetOriginal);
        dest.writeInt(numberOfLikes);
        dest.writeStringList(lstOfLilkes);
        dest.writeInt(numberOfComments);
        dest.writeTypedList(lstOfComments);
        dest.writeValue(creationTime);
        dest.writeStringList(reportedSpamsIDs);
        dest.writeStringList(lstOfDisLikes);
        dest.writeInt(numberOfDislikes);
        dest.writeString(retweetedUserID);
    }

    /**
     * Returns this tweet's time compared with the other one's, so earlier creation times sort first.
     * Example: times 200 and 100 put the 100 tweet first.
     */
    @Override
    public int compareTo(@NonNull Tweets tweets) {
       try {
           // Each null check guards one step of the getter chain below. If either side lacks an
           // original or a time, the two entries compare as equal instead of throwing.
           if ((tweets != null) && (tweets.getTweetOriginal() != null) && (tweets.getTweetOriginal().getCreationTime() != null) && (this != null) && (this.tweetOriginal != null) && this.tweetOriginal.getCreationTime() != null) {
               // The time is read through toString and parsed as a double, so a Long 1500 becomes
               // 1500.0. A non-numeric value such as a map throws NumberFormatException.
               Double otherCreationTime = Double.parseDouble(tweets.getTweetOriginal().getCreationTime().toString());
               Double ownCreationTime = Double.parseDouble(this.tweetOriginal.getCreationTime().toString());
               return ownCreationTime.compareTo(otherCreationTime);
           } else
               return 0;
       } catch (Exception e){
           // Any exception, including that parse failure, is printed and mapped to 0. A malformed
           // time therefore never escapes compareTo, and such an entry counts as equal to
           // everything it is compared with.
           e.printStackTrace();
           return 0;
       }
    }
}
