package com.aldedor.cryptoertalk.data.user_data.models;

/**
 * One record of the phone registry: the phone number is the record's key and userID is its owner.
 */
public class PhoneNumbers {

    private String phone;
    private String userID;

    /**
     * Firebase builds this record with the no-argument constructor and fills phone and userID
     * through the setters.
     */
    public PhoneNumbers() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
