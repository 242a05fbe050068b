package com.aldedor.cryptoertalk.data.currency_data.models;

/**
 * Firebase record of a price alert: a pair on a broker, "greater" or "less", the price and the
 * user who set it. Getters and setters name the stored fields.
 */
public class PriceAlertModel {

    /**
     * The pair, also the key under the broker in PriceAlerts.
     */
    private String currency;
    private String operation;
    /**
     * A primitive, so an alert read without a price gets 0.
     */
    private double price;
    private String broker;
    private String userId;

    /**
     * Firebase needs this no-argument constructor to read stored alerts.
     */
    public PriceAlertModel() {
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
