/*
 * Gson model for the top-level exchange-rate JSON, whose single object under the "Realtime
 * Currency Exchange Rate" key is read into a RealtimeCurrencyExchangeRate.
 */
package com.aldedor.cryptoertalk.data.add_tweets.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExChangeRate {

    @SerializedName("Realtime Currency Exchange Rate")
    @Expose
    private RealtimeCurrencyExchangeRate realtimeCurrencyExchangeRate;

    public RealtimeCurrencyExchangeRate getRealtimeCurrencyExchangeRate() {
        return realtimeCurrencyExchangeRate;
    }

    public void setRealtimeCurrencyExchangeRate(RealtimeCurrencyExchangeRate realtimeCurrencyExchangeRate) {
        this.realtimeCurrencyExchangeRate = realtimeCurrencyExchangeRate;
    }

}
