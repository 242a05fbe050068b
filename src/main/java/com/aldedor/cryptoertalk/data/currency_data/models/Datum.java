package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One Cryptopia trade pair: the traded symbol and the symbol it is priced in.
 */
public class Datum {

    @SerializedName("Symbol")
    @Expose
    private String symbol;
    @SerializedName("BaseSymbol")
    @Expose
    private String baseSymbol;

    public String getSymbol() {
        return symbol;
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

}
