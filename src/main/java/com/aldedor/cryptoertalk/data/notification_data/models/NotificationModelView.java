/*
 * Holds a notification and a tweet view together so they can be handled as one item. Both fields
 * start null and are filled only through the setters.
 */
package com.aldedor.cryptoertalk.data.notification_data.models;

import com.aldedor.cryptoertalk.data.add_tweets.models.TweetsUserModelView;

public class NotificationModelView {
    private NotificationModel model;
    private TweetsUserModelView tweet;

    public NotificationModel getModel() {
        return model;
    }

    public void setModel(NotificationModel model) {
        this.model = model;
    }

    public TweetsUserModelView getTweet() {
        return tweet;
    }

    public void setTweet(TweetsUserModelView tweet) {
        this.tweet = tweet;
    }
}
