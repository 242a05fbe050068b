package com.aldedor.cryptoertalk.data.currency_data.models;

import java.util.List;

/**
 * Firebase record of a trading pair on a broker and the users who follow it. Getters and setters
 * name the stored fields.
 */
public class TradeModel {

    private String broker;
    private String pair;
    /**
     * Null for a pair never stored, as checkIfTradingExists builds it; create the list before
     * adding an ID.
     */
    private List<String> userIds;

    public TradeModel() {
    }

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public String getPair() {
        return pair;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
