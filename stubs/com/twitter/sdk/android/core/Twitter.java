// Stand-in for Twitter Kit's Twitter (core 3.x): holds the app's auth config (consumer key and
// secret) that the stand-in login button signs in with. The first initialize of the process is kept
// and later ones are ignored; initialize(Context) gives no keys.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    private static Twitter instance;
    private final TwitterAuthConfig authConfig;

    private Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            // No keys here; Twitter Kit reads them from string resources instead.
            instance = new Twitter(null);
        }
    }

    public static synchronized void initialize(TwitterConfig config) {
        if (instance == null) {
            instance = new Twitter(config.authConfig);
        }
    }

    public static Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }
}
