/*
 * Declares Retrofit endpoints that fetch the tradable currency pairs of five exchanges. The paths
 * are relative, so each method resolves only against a Retrofit instance built with the matching
 * base URL and, for the Observable methods, an RxJava call adapter.
 */
package com.aldedor.cryptoertalk.data.currency_data;

import com.aldedor.cryptoertalk.data.currency_data.models.BinanceCurrency;
import com.aldedor.cryptoertalk.data.currency_data.models.BittrexCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.CryptopiaCurrencies;
import com.aldedor.cryptoertalk.data.currency_data.models.HitbtcCurrencies;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CurrencyServiceAPI {

    @GET("api/GetTradePairs")
    Observable<CryptopiaCurrencies> getCryptopiaCurrencies();

    @GET("api/v1.1/public/getmarkets")
    Observable<BittrexCurrencies> getBittrexCurrencies();

    @GET("api/2/public/symbol")
    Observable<List<HitbtcCurrencies>> getHitbtcCurrencies();

    @GET("api/v1/exchangeInfo")
    Observable<BinanceCurrency> getBinanceCurrency();

    /**
     * This method returns a plain Call with an untyped body, so the caller must execute or enqueue
     * it and read the Object itself.
     */
    @GET("api/3/info")
    Call<Object> getYobitCurrencies();

}
