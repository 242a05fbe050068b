/*
 * Holds one comment on a tweet: the author's name, image and ID, the text, a creation time, and
 * the ID lists of who liked, disliked or retweeted it. It moves between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * because a Parcel is read back positionally. CREATOR is what TweetOriginal and Tweets pass to
 * createTypedArrayList to rebuild their comment lists.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Comment implements Parcelable {

    private String commentContent;

    /**
     * Declared as Object so it can hold whatever value the storage layer supplies. It is parcelled
     * with writeValue/readValue, so it must be a type Parcel can marshal, or writeValue throws.
     */
    private Object creationTime;

    private String commentProfileName;

    private String commentProfileImg;

    private String commentProfileID;

    private List<String> listOfLikes;

    private List<String> listOfDisLikes;

    private List<String> listOfRetweets;

    /**
     * Empty constructor for reflection-based mappers that fill the fields through setters; every
     * field starts null.
     */
    public Comment(){

    }

    public Comment(Parcel in) {
        commentContent = in.readString();
        creationTime = in.readValue(Object.class.getClassLoader());
        commentProfileName = in.readString();
        commentProfileImg = in.readString();
        commentProfileID = in.readString();
        // createStringArrayList returns null when a null list was written, so a comment that had
        // no likes list comes back with null rather than an empty list.
        listOfLikes = in.createStringArrayList();
        listOfDisLikes = in.createStringArrayList();
        listOfRetweets = in.createStringArrayList();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public Object getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Object creationTime) {
        this.creationTime = creationTime;
    }

    public String getCommentProfileName() {
        return commentProfileName;
    }

    public void setCommentProfileName(String commentProfileName) {
        this.commentProfileName = commentProfileName;
    }

    public String getCommentProfileImg() {
        return commentProfileImg;
    }

    public void setCommentProfileImg(String commentProfileImg) {
        this.commentProfileImg = commentProfileImg;
    }

    public List<String> getListOfLikes() {
        return listOfLikes;
    }

    public void setListOfLikes(List<String> listOfLikes) {
        this.listOfLikes = listOfLikes;
    }

    public List<String> getListOfDisLikes() {
        return listOfDisLikes;
    }

    public void setListOfDisLikes(List<String> listOfDisLikes) {
        this.listOfDisLikes = listOfDisLikes;
    }

    public List<String> getListOfRetweets() {
        return listOfRetweets;
    }

    public void setListOfRetweets(List<String> listOfRetweets) {
        this.listOfRetweets = listOfRetweets;
    }

    public String getCommentProfileID() {
        return commentProfileID;
    }

    public void setCommentProfileID(String commentProfileID) {
        this.commentProfileID = commentProfileID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentContent);
        dest.writeValue(creationTime);
        dest.writeString(commentProfileName);
        dest.writeString(commentProfileImg);
        dest.writeString(commentProfileID);
        // Written in exactly the constructor's read order. Adding a field in one place but not the
        // other shifts every later read.
        dest.writeStringList(listOfLikes);
        dest.writeStringList(listOfDisLikes);
        dest.writeStringList(listOfRetweets);
    }



}
