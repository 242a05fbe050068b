package com.aldedor.cryptoertalk.base;

/**
 * Implemented by every screen; the presenter hands itself over in its constructor.
 */
public interface BaseView<T> {

    /**
     * Called from the presenter's constructor, so the view holds its presenter before any user
     * event.
     */
    void setPresenter(T presenter);
}
