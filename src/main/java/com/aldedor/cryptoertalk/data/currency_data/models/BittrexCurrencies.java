package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the Bittrex markets reply; only its "result" list is read.
 */
public class BittrexCurrencies {

    @SerializedName("result")
    @Expose
    private List<BittrexResult> result;

    /**
     * Null when the reply has no "result" key; Gson does not create an empty list.
     */
    public List<BittrexResult> getResult() {
        return result;
    }

}
