/*
 * Contract for storing, marking and reading a user's notifications. Every method reports back
 * through the given observer instead of returning a value, and only getNotifications declares the
 * type of the items it emits.
 */
package com.aldedor.cryptoertalk.data.notification_data;

import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;

import io.reactivex.observers.DisposableObserver;

public interface NotificationDataSource
{
    void createNewNotification(NotificationModel notificationModel, DisposableObserver disposableObserver);

    void updateNotificationSeenStatus(String userID,String notificationID, boolean isSeen,DisposableObserver disposableObserver);

    void getNotifications(String userId, DisposableObserver<NotificationModel> disposableObserver);
}
