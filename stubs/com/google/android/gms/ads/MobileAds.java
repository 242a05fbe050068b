// Stand-in for Google Mobile Ads' MobileAds (play-services-ads): there is no ad service, so there is
// nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
