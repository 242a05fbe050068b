// Stand-in for Twitter Kit's TwitterException (core 3.x): why a login failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
