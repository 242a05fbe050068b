/*
 * Gson fills both fields from one symbol object by the keys named in SerializedName; a key missing
 * from the reply leaves its field null.
 */
package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Binance symbol: base and quote asset.
 */
public class Symbol {

    @SerializedName("baseAsset")
    @Expose
    private String baseAsset;
    @SerializedName("quoteAsset")
    @Expose
    private String quoteAsset;

    public String getBaseAsset() {
        return baseAsset;
    }

    public String getQuoteAsset() {
        return quoteAsset;
    }

}
