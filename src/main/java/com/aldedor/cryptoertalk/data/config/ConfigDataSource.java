/*
 * Declares three asynchronous config reads, each delivering its value as a String to the given
 * observer.
 */
package com.aldedor.cryptoertalk.data.config;

import io.reactivex.observers.DisposableObserver;

public interface ConfigDataSource {
    void getNumberOfSpams(DisposableObserver<String> observer);
    void getNumberOfAds(DisposableObserver<String> observer);
    void getNumberOfChateMessagesBeforeDelete(DisposableObserver<String> observer);
}
