/*
 * Forwards each config request to a ConfigDataFirebase instance and passes the caller's observer
 * through unchanged. Results and errors therefore come straight from the Firebase reads.
 */
package com.aldedor.cryptoertalk.data.config;

import com.aldedor.cryptoertalk.data.config.remote_firebase.ConfigDataFirebase;

import io.reactivex.observers.DisposableObserver;

public class ConfigDataRepository implements ConfigDataSource {

    /**
     * Created once per repository and shared by all three methods.
     */
    ConfigDataSource confingFirebaseDataSource=new ConfigDataFirebase();

    @Override
    public void getNumberOfSpams(final DisposableObserver<String> observer) {
        confingFirebaseDataSource.getNumberOfSpams(observer);
    }

    @Override
    public void getNumberOfAds(DisposableObserver<String> observer) {
        confingFirebaseDataSource.getNumberOfAds(observer);
    }

    @Override
    public void getNumberOfChateMessagesBeforeDelete(DisposableObserver<String> observer) {
        confingFirebaseDataSource.getNumberOfChateMessagesBeforeDelete(observer);
    }
}
