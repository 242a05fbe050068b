/*
 * Routes the calls that create notifications, update the seen flag and fetch notifications to a
 * data source, adding no logic of its own. Results and failures reach the caller only through the
 * observer it passes in.
 */
package com.aldedor.cryptoertalk.data.notification_data;

import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.aldedor.cryptoertalk.data.notification_data.remote_firebase.NotifcationDataFirebaseDataSource;

import io.reactivex.observers.DisposableObserver;

public class NotificationDataRepository implements NotificationDataSource
{
    /**
     * The constructor fixes this to the Firebase source rather than taking it as a parameter.
     */
    NotificationDataSource notificationFirbaseDatasource;
    public  NotificationDataRepository()
    {
        notificationFirbaseDatasource = new NotifcationDataFirebaseDataSource();
    }
    @Override
    public void createNewNotification(NotificationModel notificationModel, DisposableObserver disposableObserver) {
        notificationFirbaseDatasource.createNewNotification(notificationModel,disposableObserver);
    }

    @Override
    public void updateNotificationSeenStatus(String userID, String notificationID, boolean isSeen, DisposableObserver disposableObserver) {
        notificationFirbaseDatasource.updateNotificationSeenStatus(userID,notificationID,isSeen,disposableObserver);
    }

    @Override
    public void getNotifications(String userId, DisposableObserver<NotificationModel> disposableObserver) {
        notificationFirbaseDatasource.getNotifications(userId,disposableObserver);
    }
}
