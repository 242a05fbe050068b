/*
 * Holds a user's profile data and moves it two ways: Firebase reads and writes it through the
 * no-arg constructor and getter/setter pairs, while the Parcel constructor, CREATOR and
 * writeToParcel copy it between components. The Parcel format is positional: eight strings, seven
 * string lists, two ints, two flag bytes, one string, then ten lists for the per-exchange
 * currencies and price alerts. Any field added must go into writeToParcel and the Parcel
 * constructor at the same position, or every later field is read from the wrong bytes.
 */
package com.aldedor.cryptoertalk.data.user_data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user's profile as stored at profiles/<userID>. Firebase maps it by its getters and setters, so
 * every getter names a stored key; it is also carried in Bundles and Intents as "user_profile", so
 * every field is written to the Parcel.
 */
public class UserProfile implements Parcelable {
    private String userID;
    private String userName;
    private String fullName;
    private String email;
    private String password;
    private String phone;
    private String bio;
    private String imageURL;
    /**
     * Follower and following lists are stored beside the two counters below; nothing in this class
     * keeps one in step with the other.
     */
    private List<String> lstOfFollowers;
    private List<String> lstOfFollowings;
    private List<String> lstOfUserTweets;
    private List<String> tweetsTimeLine;
    private List<String> savedPosts;
    private List<String> watchListTweets;
    private List<String> lstOfWatchingCurrencies;
    private int numberOfFollowers;
    private int numberOfFollowing;
    /**
     * Both flags default to false for a record that lacks them, because Firebase then never calls
     * their setters.
     */
    private boolean protectedAccount;
    private boolean verified;
    private String notificationsID;
    private List<String> cryptopiaCurrencies;
    private List<String> bittrexCurrencies;
    private List<String> hitbtcCurrencies;
    private List<String> binanceCurrencies;
    private List<String> yobitCurrencies;
    private List<String> cryptopiaPriceAlerts;
    private List<String> bittrexPriceAlerts;
    private List<String> hitbtcPriceAlerts;
    private List<String> binancePriceAlerts;
    private List<String> yobitPriceAlerts;

    /**
     * Firebase builds a profile through this constructor before calling setters; any key missing
     * from the record leaves its field null, zero or false.
     */
    public UserProfile() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected UserProfile(Parcel in) {
        // writeString keeps null, so a profile with no bio or image URL comes back with the same
        // nulls.
        userID = in.readString();
        userName = in.readString();
        fullName = in.readString();
        email = in.readString();
        password = in.readString();
        phone = in.readString();
        bio = in.readString();
        imageURL = in.readString();
        // createStringArrayList returns a new ArrayList, or null when null was written, so an
        // unset list stays null after the trip.
        lstOfFollowers = in.createStringArrayList();
        lstOfFollowings = in.createStringArrayList();
        lstOfUserTweets = in.createStringArrayList();
        tweetsTimeLine = in.createStringArrayList();
        savedPosts = in.createStringArrayList();
        watchListTweets = in.createStringArrayList();
        lstOfWatchingCurrencies = in.createStringArrayList();
        // The two counters follow the seven lists; reading any value out of place shifts every
        // value after it.
        numberOfFollowers = in.readInt();
        numberOfFollowing = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        protectedAccount = in.readByte() != 0;
        verified = in.readByte() != 0;
        notificationsID = in.readString();
        // Five currency lists, then five price-alert lists, each group in the same exchange order
        // writeToParcel uses.
        cryptopiaCurrencies = in.createStringArrayList();
        bittrexCurrencies = in.createStringArrayList();
        hitbtcCurrencies = in.createStringArrayList();
        binanceCurrencies = in.createStringArrayList();
        yobitCurrencies = in.createStringArrayList();
        cryptopiaPriceAlerts = in.createStringArrayList();
        bittrexPriceAlerts = in.createStringArrayList();
        hitbtcPriceAlerts = in.createStringArrayList();
        binancePriceAlerts = in.createStringArrayList();
        yobitPriceAlerts = in.createStringArrayList();
    }

    /**
     * Android finds this public static CREATOR field by name when a UserProfile is read out of a
     * Bundle or Intent; without it unparcelling throws.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            // Only allocates the array; every slot is null until filled.
            return new UserProfile[size];
        }
    };

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Returns the held list itself, not a copy, so edits through it change this profile and what
     * it later writes to Firebase or a Parcel.
     */
    public List<String> getLstOfFollowers() {
        return lstOfFollowers;
    }

    /**
     * Stores the given list by reference; later changes to it by the caller show here.
     */
    public void setLstOfFollowers(List<String> lstOfFollowers) {
        this.lstOfFollowers = lstOfFollowers;
    }

    public List<String> getLstOfFollowings() {
        return lstOfFollowings;
    }

    public void setLstOfFollowings(List<String> lstOfFollowings) {
        this.lstOfFollowings = lstOfFollowings;
    }

    public List<String> getLstOfUserTweets() {
        return lstOfUserTweets;
    }

    public void setLstOfUserTweets(List<String> lstOfUserTweets) {
        this.lstOfUserTweets = lstOfUserTweets;
    }

    public List<String> getTweetsTimeLine() {
        return tweetsTimeLine;
    }

    public void setTweetsTimeLine(List<String> tweetsTimeLine) {
        this.tweetsTimeLine = tweetsTimeLine;
    }

    public List<String> getSavedPosts() {
        return savedPosts;
    }

    public void setSavedPosts(List<String> savedPosts) {
        this.savedPosts = savedPosts;
    }

    public List<String> getWatchListTweets() {
        return watchListTweets;
    }

    public void setWatchListTweets(List<String> watchListTweets) {
        this.watchListTweets = watchListTweets;
    }

    public List<String> getLstOfWatchingCurrencies() {
        return lstOfWatchingCurrencies;
    }

    public void setLstOfWatchingCurrencies(List<String> lstOfWatchingCurrencies) {
        this.lstOfWatchingCurrencies = lstOfWatchingCurrencies;
    }

    /**
     * A stored count of its own, read and set apart from the follower list.
     */
    public int getNumberOfFollowers() {
        return numberOfFollowers;
    }

    public void setNumberOfFollowers(int numberOfFollowers) {
        this.numberOfFollowers = numberOfFollowers;
    }

    public int getNumberOfFollowing() {
        return numberOfFollowing;
    }

    public void setNumberOfFollowing(int numberOfFollowing) {
        this.numberOfFollowing = numberOfFollowing;
    }

    /**
     * Named isProtectedAccount, so Firebase maps it to the key "protectedAccount".
     */
    public boolean isProtectedAccount() {
        return protectedAccount;
    }

    public void setProtectedAccount(boolean protectedAccount) {
        this.protectedAccount = protectedAccount;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getNotificationsID() {
        return notificationsID;
    }

    public void setNotificationsID(String notificationsID) {
        this.notificationsID = notificationsID;
    }

    /**
     * This and the other per-exchange getters return their list by reference as well; any of them
     * may be null for a profile stored without that key.
     */
    public List<String> getCryptopiaCurrencies() {
        return cryptopiaCurrencies;
    }

    public void setCryptopiaCurrencies(List<String> cryptopiaCurrencies) {
        this.cryptopiaCurrencies = cryptopiaCurrencies;
    }

    public List<String> getBittrexCurrencies() {
        return bittrexCurrencies;
    }

    public void setBittrexCurrencies(List<String> bittrexCurrencies) {
        this.bittrexCurrencies = bittrexCurrencies;
    }

    public List<String> getHitbtcCurrencies() {
        return hitbtcCurrencies;
    }

    public void setHitbtcCurrencies(List<String> hitbtcCurrencies) {
        this.hitbtcCurrencies = hitbtcCurrencies;
    }

    public List<String> getBinanceCurrencies() {
        return binanceCurrencies;
    }

    public void setBinanceCurrencies(List<String> binanceCurrencies) {
        this.binanceCurrencies = binanceCurrencies;
    }

    public List<String> getYobitCurrencies() {
        return yobitCurrencies;
    }

    public void setYobitCurrencies(List<String> yobitCurrencies) {
        this.yobitCurrencies = yobitCurrencies;
    }

    /**
     * Like the currency lists, each alert list is null until set, whether loaded from Firebase or
     * from a Parcel that carried null.
     */
    public List<String> getCryptopiaPriceAlerts() {
        return cryptopiaPriceAlerts;
    }

    public void setCryptopiaPriceAlerts(List<String> cryptopiaPriceAlerts) {
        this.cryptopiaPriceAlerts = cryptopiaPriceAlerts;
    }

    public List<String> getBittrexPriceAlerts() {
        return bittrexPriceAlerts;
    }

    public void setBittrexPriceAlerts(List<String> bittrexPriceAlerts) {
        this.bittrexPriceAlerts = bittrexPriceAlerts;
    }

    public List<String> getHitbtcPriceAlerts() {
        return hitbtcPriceAlerts;
    }

    public void setHitbtcPriceAlerts(List<String> hitbtcPriceAlerts) {
        this.hitbtcPriceAlerts = hitbtcPriceAlerts;
    }

    public List<String> getBinancePriceAlerts() {
        return binancePriceAlerts;
    }

    public void setBinancePriceAlerts(List<String> binancePriceAlerts) {
        this.binancePriceAlerts = binancePriceAlerts;
    }

    public List<String> getYobitPriceAlerts() {
        return yobitPriceAlerts;
    }

    public void setYobitPriceAlerts(List<String> yobitPriceAlerts) {
        this.yobitPriceAlerts = yobitPriceAlerts;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored: every field is written the same way whatever the caller asks.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order here without the same change in the Parcel constructor garbles every
        // profile passed through a Bundle or Intent.
        dest.writeString(userID);
        dest.writeString(userName);
        dest.writeString(fullName);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(phone);
        dest.writeString(bio);
        dest.writeString(imageURL);
        // Each list is written as its size followed by its strings; a null list is written as size
        // -1.
        dest.writeStringList(lstOfFollowers);
        dest.writeStringList(lstOfFollowings);
        dest.writeStringList(lstOfUserTweets);
        dest.writeStringList(tweetsTimeLine);
        dest.writeStringList(savedPosts);
        dest.writeStringList(watchListTweets);
        dest.writeStringList(lstOfWatchingCurrencies);
        // The counts are written as stored, not recomputed from the follower lists.
        dest.writeInt(numberOfFollowers);
        dest.writeInt(numberOfFollowing);
        // Booleans go as one byte each, 1 or 0.
        dest.writeByte((byte) (protectedAccount ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(notificationsID);
        // Currency lists come before price-alert lists; swapping the groups here alone would hand
        // each exchange's currencies to its alerts on the way back.
        dest.writeStringList(cryptopiaCurrencies);
        dest.writeStringList(bittrexCurrencies);
        dest.writeStringList(hitbtcCurrencies);
        dest.writeStringList(binanceCurrencies);
        dest.writeStringList(yobitCurrencies);
        dest.writeStringList(cryptopiaPriceAlerts);
        dest.writeStringList(bittrexPriceAlerts);
        dest.writeStringList(hitbtcPriceAlerts);
        dest.writeStringList(binancePriceAlerts);
        // Last value in the Parcel; anything new added after it must also be read last in the
        // constructor.
        dest.writeStringList(yobitPriceAlerts);
    }
}
