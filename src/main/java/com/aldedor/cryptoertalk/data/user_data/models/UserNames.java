package com.aldedor.cryptoertalk.data.user_data.models;

/**
 * One record of the user-name registry: the name is the record's key and userID is its owner.
 */
public class UserNames {

    private String userName;
    private String userID;

    /**
     * Firebase builds this record with the no-argument constructor, then fills userName and userID
     * through the setters.
     */
    public UserNames() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
