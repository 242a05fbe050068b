package com.aldedor.cryptoertalk.data.exchange_rate;

import com.aldedor.cryptoertalk.data.add_tweets.models.ExChangeRate;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the exchange-rate service declared by CurrencyAPI.
 */
public class CurrencyAPICloud {

    /**
     * Host of the exchange-rate service, read when a cloud is built. A run or test points it at
     * another server by setting it first.
     */
    public static String BASE_URL = "https://www.alphavantage.co/";

    private CurrencyAPI currencyAPI;

    public CurrencyAPICloud() {
        // BASE_URL is read only here, so a later change needs a new instance. No callback executor
        // is set, as this service only returns Observables.
        currencyAPI = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CurrencyAPI.class);
    }

    /**
     * The request runs on the thread that subscribes; callers choose it with subscribeOn.
     */
    public Observable<ExChangeRate> getExChangeRate(String fromCurrency, String toCurrency, String apiKey) {
        return currencyAPI.getExChangeRate(fromCurrency, toCurrency, apiKey);
    }
}
