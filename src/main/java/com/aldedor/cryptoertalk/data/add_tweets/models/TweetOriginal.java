/*
 * Holds the original post behind a tweet: its ID, text, hashtag, author ID and media paths; its
 * like, dislike, retweet and comment counts with the matching ID lists; its nested Comment
 * objects; and its creation time. It is Parcelable, so a whole post, comments included, can be
 * passed between Android components. Tweets embeds one and orders entries by its creation time.
 * The Parcel constructor and writeToParcel form one positional format, which must list the fields
 * in the same order with the same encoding.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TweetOriginal implements Parcelable {

    private String tweetsID;

    private String tweetsContent;

    private String hashTagID;

    private String userID;

    private String videoPath;

    /**
     * Parcelled inverted: 0 stands for true and 1 for false, the reverse of Tweets.isRetweetd.
     * Both sides of the format must keep that mapping.
     */
    private boolean containsMedia = false;

    private int numberOfLikes;

    private int numberOfDisLikes;

    private int numberOfRetweets;

    private int numberOfComments;

    /**
     * Object, so it can hold any value the storage layer supplies. Tweets.compareTo reads it
     * through toString and parseDouble, so ordering only works when it holds a number.
     */
    private Object creationTime;

    /**
     * Nothing ties this list's size to numberOfLikes; the count and the list are set separately.
     */
    private List<String> likesProfileIDsList;

    private List<String> unLikesPreofilesIDsList;

    private List<String> imagesPath;

    private List<Comment> lstOfComments;

    /**
     * Empty constructor for reflection-based mappers. Counts start at 0, containsMedia starts
     * false, and every list and string starts null.
     */
    public TweetOriginal(){
    }

    public TweetOriginal(Parcel in) {
        tweetsID = in.readString();
        tweetsContent = in.readString();
        // The counts are read right after the content and before hashTagID, not in field
        // declaration order. The dislike count comes near the end, next to its ID list.
        numberOfLikes = in.readInt();
        numberOfRetweets = in.readInt();
        numberOfComments = in.readInt();
        hashTagID = in.readString();
        creationTime = in.readValue(Object.class.getClassLoader());
        userID = in.readString();
        likesProfileIDsList = in.createStringArrayList();
        // Each comment is rebuilt through Comment.CREATOR, so any change to Comment's own parcel
        // order also changes this stream.
        lstOfComments = in.createTypedArrayList(Comment.CREATOR);
        // Example: a tweet with media writes 0, and 0 == 0 gives true here; a tweet without media
        // writes 1 and reads back false.
        containsMedia = in.readInt() == 0;
        videoPath = in.readString();
        imagesPath = in.createStringArrayList();
        numberOfDisLikes = in.readInt();
        unLikesPreofilesIDsList = in.createStringArrayList();
    }

    public static final Creator<TweetOriginal> CREATOR = new Creator<TweetOriginal>() {
        @Override

        public TweetOriginal createFromParcel(Parcel in) {
            return new TweetOriginal(in);
        }

        @Override
        public TweetOriginal[] newArray(int size) {
            return new TweetOriginal[size];
        }
    };


    public String getTweetsID() {
        return tweetsID;
    }

    public void setTweetsID(String tweetsID) {
        this.tweetsID = tweetsID;
    }

    public String getTweetsContent() {
        return tweetsContent;
    }

    public void setTweetsContent(String tweetsContent) {
        this.tweetsContent = tweetsContent;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public int getNumberOfRetweets() {
        return numberOfRetweets;
    }

    public void setNumberOfRetweets(int numberOfRetweets) {
        this.numberOfRetweets = numberOfRetweets;
    }

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHashTagID() {
        return hashTagID;
    }

    public void setHashTagID(String hashTagID) {
        this.hashTagID = hashTagID;
    }

    public Object getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Object creationTime) {
        this.creationTime = creationTime;
    }

    public List<String> getLikesProfileIDsList() {
        return likesProfileIDsList;
    }

    public void setLikesProfileIDsList(List<String> likesProfileIDsList) {
        this.likesProfileIDsList = likesProfileIDsList;
    }

    public List<Comment> getLstOfComments() {
        return lstOfComments;
    }

    public void setLstOfComments(List<Comment> lstOfComments) {
        this.lstOfComments = lstOfComments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tweetsID);
        dest.writeString(tweetsContent);
        dest.writeInt(numberOfLikes);
        dest.writeInt(numberOfRetweets);
        dest.writeInt(numberOfComments);
        dest.writeString(hashTagID);
        dest.writeValue(creationTime);
        dest.writeString(userID);
        dest.writeStringList(likesProfileIDsList);
        // writeTypedList writes a -1 marker for a null list and createTypedArrayList returns null
        // for it, so a tweet with no comment list round-trips as null, not as an empty list.
        dest.writeTypedList(lstOfComments);
        dest.writeInt(containsMedia ? 0 : 1);
        dest.writeString(videoPath);
        dest.writeStringList(imagesPath);
        dest.writeInt(numberOfDisLikes);
        dest.writeStringList(unLikesPreofilesIDsList);
    }

    public boolean isContainsMedia() {
        return containsMedia;
    }

    public void setContainsMedia(boolean containsMedia) {
        this.containsMedia = containsMedia;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<String> getImagesPath() {
        return imagesPath;
    }

    public void setImagesPath(List<String> imagesPath) {
        this.imagesPath = imagesPath;
    }

    public int getNumberOfDisLikes() {
        return numberOfDisLikes;
    }

    public void setNumberOfDisLikes(int numberOfDisLikes) {
        this.numberOfDisLikes = numberOfDisLikes;
    }

    public List<String> getUnLikesPreofilesIDsList() {
        return unLikesPreofilesIDsList;
    }

    public void setUnLikesPreofilesIDsList(List<String> unLikesPreofilesIDsList) {
        this.unLikesPreofilesIDsList = unLikesPreofilesIDsList;
    }


}
