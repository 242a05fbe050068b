package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the Binance exchange-info reply; only its "symbols" list is read.
 */
public class BinanceCurrency {

    @SerializedName("symbols")
    @Expose
    private List<Symbol> symbols;

    /**
     * Null when the reply has no "symbols" key; Gson does not create an empty list.
     */
    public List<Symbol> getSymbols() {
        return symbols;
    }

}
