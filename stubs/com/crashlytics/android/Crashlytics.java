// Stand-in for Crashlytics' Crashlytics kit: there is no crash-report service, so it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
