package com.aldedor.cryptoertalk.base;

/**
 * Implemented by every presenter; unSubscribe releases what the presenter holds.
 */
public interface BasePresenter {

    /**
     * Every presenter interface in this package extends this one, so each presenter must implement
     * it.
     */
    void unSubscribe();
}
