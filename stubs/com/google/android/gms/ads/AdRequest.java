// Stand-in for Google Mobile Ads' AdRequest (play-services-ads): a request for an ad.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
