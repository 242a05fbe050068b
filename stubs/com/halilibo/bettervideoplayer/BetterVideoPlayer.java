// Stand-in for BetterVideoPlayer (com.halilibo): an empty view that keeps the video source it is
// given; it plays nothing.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {
    private Uri source;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(Uri source) {
        this.source = source;
    }

    public Uri getSource() {
        return source;
    }
}
