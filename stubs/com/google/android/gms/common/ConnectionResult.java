// Stand-in for Google Play services' ConnectionResult (common): what a failed GoogleApiClient
// connection reports. The stand-in client never fails to connect, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
    /**
     * No error code here, unlike Play services' class, which carries one.
     */
    private ConnectionResult() {
    }
}
