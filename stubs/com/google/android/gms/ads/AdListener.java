// Stand-in for Google Mobile Ads' AdListener (play-services-ads, the form with onAdFailedToLoad(int)):
// the events of an AdView; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
