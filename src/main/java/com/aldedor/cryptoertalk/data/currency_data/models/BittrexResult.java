package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Bittrex market: the traded currency and the base currency it is priced in.
 */
public class BittrexResult {

    /**
     * Gson matches keys case-sensitively, so these capitalised names must stay exactly as the
     * reply sends them.
     */
    @SerializedName("MarketCurrency")
    @Expose
    private String marketCurrency;
    @SerializedName("BaseCurrency")
    @Expose
    private String baseCurrency;

    public String getMarketCurrency() {
        return marketCurrency;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

}
