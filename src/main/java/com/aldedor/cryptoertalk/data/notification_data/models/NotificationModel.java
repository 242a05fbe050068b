/*
 * Plain bean for one notification: Firebase builds it through the empty constructor and fills or
 * reads it through the getter and setter pairs. It carries the receiving user, its own ID, a type
 * string, the related tweet and follower IDs and text content; nothing here checks which of these
 * are set.
 */
package com.aldedor.cryptoertalk.data.notification_data.models;

/**
 * A notification as stored at notifications/<userID>/<notificationID>; Firebase maps it by its
 * getters and setters (isSeen() is the key "seen").
 */
public class NotificationModel {

    private String userID;
    private String notificationID;
    /**
     * A free-form string; no values are checked here.
     */
    private String notificationType;
    private String tweetID;
    private String followerID;
    private String content;
    /**
     * Left false when a stored record has no "seen" key, so such a notification reads as unseen.
     */
    private boolean seen;

    public NotificationModel() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getTweetID() {
        return tweetID;
    }

    public void setTweetID(String tweetID) {
        this.tweetID = tweetID;
    }

    public String getFollowerID() {
        return followerID;
    }

    public void setFollowerID(String followerID) {
        this.followerID = followerID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }
}
