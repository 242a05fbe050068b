/*
 * Plain data holder for one watch-list currency entry, with a public no-argument constructor and
 * getter/setter pairs so Firebase Realtime Database can map it to and from a stored node.
 */
package com.aldedor.cryptoertalk.data.watch_list_data.models;

import java.util.List;

public class WatchListCurrencies {


    String currencyTitle;
    /**
     * The Firebase source fills this from the node's key after reading, and uses it as the child
     * key when writing.
     */
    String currencyID;
    String code;
    /**
     * Both lists stay null until they are set or mapped from stored data, so callers must check
     * for null.
     */
    List<String> listofUserIds;
    List<String> tweetTimeLine;

    public WatchListCurrencies() {
    }

    public String getCurrencyID() {
        return currencyID;
    }

    public void setCurrencyID(String currencyID) {
        this.currencyID = currencyID;
    }

    public String getCurrencyTitle() {
        return currencyTitle;
    }

    public void setCurrencyTitle(String currencyTitle) {
        this.currencyTitle = currencyTitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getListofUserIds() {
        return listofUserIds;
    }

    public void setListofUserIds(List<String> listofUserIds) {
        this.listofUserIds = listofUserIds;
    }

    public List<String> getTweetTimeLine() {
        return tweetTimeLine;
    }

    public void setTweetTimeLine(List<String> tweetTimeLine) {
        this.tweetTimeLine = tweetTimeLine;
    }
}
