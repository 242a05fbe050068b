/*
 * Declares reading all watch-list currency entries and writing a batch of them, each reporting its
 * results or completion to the DisposableObserver passed in.
 */
package com.aldedor.cryptoertalk.data.watch_list_data;

import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public interface WatchListDataSource {

    void getWatchListCurrencies(DisposableObserver<WatchListCurrencies> getWatchListCurrencies);

    void setWatchedListCurrenciedForUser(List<WatchListCurrencies> watcveListCurrencies, DisposableObserver setWatchListCurrencies);



}
