package com.aldedor.cryptoertalk.chat.models;

/**
 * One chat message as stored under "messages". photoUrl is null for a text-only message, and name
 * is the sender's bare user name.
 */
public class FriendlyMessage {

    /**
     * Getter and setter names are the keys under "messages"; renaming one leaves older messages
     * with that field null.
     */
    private String text;
    private String name;
    private String photoUrl;
    private String userID;

    /**
     * Required by Firebase for DataSnapshot.getValue(FriendlyMessage.class).
     */
    public FriendlyMessage() {
    }

    /**
     * The chat screen passes null as photoUrl for typed text.
     */
    public FriendlyMessage(String text, String name, String photoUrl, String userID) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.userID = userID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
