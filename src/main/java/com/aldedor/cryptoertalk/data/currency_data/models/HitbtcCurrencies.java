package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One HitBTC symbol of the top-level array reply: base and quote currency.
 */
public class HitbtcCurrencies {

    /**
     * The reply is a bare JSON array, so the service returns a List of this class, not a wrapper.
     */
    @SerializedName("baseCurrency")
    @Expose
    private String baseCurrency;
    @SerializedName("quoteCurrency")
    @Expose
    private String quoteCurrency;

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public String getQuoteCurrency() {
        return quoteCurrency;
    }

}
