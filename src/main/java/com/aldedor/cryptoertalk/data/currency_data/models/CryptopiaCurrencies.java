package com.aldedor.cryptoertalk.data.currency_data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the Cryptopia trade-pairs reply; only its "Data" list of markets is read.
 */
public class CryptopiaCurrencies {

    @SerializedName("Data")
    @Expose
    private List<Datum> data;

    /**
     * Null when the reply has no "Data" key; Gson does not create an empty list.
     */
    public List<Datum> getData() {
        return data;
    }

}
