/*
 * Requests one exchange rate. The fixed function parameter sits in the path, and the three
 * arguments become the from_currency, to_currency and apikey query parameters.
 */
package com.aldedor.cryptoertalk.data.exchange_rate;

import com.aldedor.cryptoertalk.data.add_tweets.models.ExChangeRate;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CurrencyAPI {
    @GET("query?function=CURRENCY_EXCHANGE_RATE")
    Observable<ExChangeRate> getExChangeRate(@Query("from_currency") String fromCurrency, @Query("to_currency") String toCurrecny, @Query("apikey") String apikey);
}
