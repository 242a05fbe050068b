/*
 * Forwards both watch-list calls unchanged to the WatchListDataSource given at construction, with
 * no caching or transformation, so callers depend on the interface while the backing source can be
 * swapped.
 */
package com.aldedor.cryptoertalk.data.watch_list_data;

import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class WatchListRepository implements WatchListDataSource {

    /**
     * Any WatchListDataSource can be held here. It is set once in the constructor and must not be
     * null, since every call dereferences it.
     */
    WatchListDataSource watchListFirebaseDataSource;

    public WatchListRepository(WatchListDataSource dataSource) {
        this.watchListFirebaseDataSource = dataSource;
    }


    @Override
    public void getWatchListCurrencies(DisposableObserver<WatchListCurrencies> getWatchListCurrencies) {
        watchListFirebaseDataSource.getWatchListCurrencies(getWatchListCurrencies);
    }

    @Override
    public void setWatchedListCurrenciedForUser(List<WatchListCurrencies> watcveListCurrencies, DisposableObserver setWatchListCurrencies) {
        watchListFirebaseDataSource.setWatchedListCurrenciedForUser(watcveListCurrencies, setWatchListCurrencies);
    }
}
