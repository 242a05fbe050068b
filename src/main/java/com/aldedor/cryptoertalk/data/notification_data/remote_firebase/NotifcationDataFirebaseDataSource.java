/*
 * Stores notifications in Firebase Realtime Database under notifications/{userId}/{notificationId}
 * and passes each asynchronous Firebase callback on to the caller's RxJava observer. The two write
 * methods signal only onComplete or onError. The read method sends one onNext per stored
 * notification and then completes. No state is kept between calls, and each method looks up the
 * database instance again.
 */
package com.aldedor.cryptoertalk.data.notification_data.remote_firebase;

import android.support.annotation.NonNull;

import com.aldedor.cryptoertalk.data.notification_data.NotificationDataSource;
import com.aldedor.cryptoertalk.data.notification_data.models.NotificationModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.observers.DisposableObserver;

public class NotifcationDataFirebaseDataSource implements NotificationDataSource {

    @Override
    public void createNewNotification(NotificationModel notificationModel, final DisposableObserver disposableObserver) {
        // The notification's own user ID and notification ID choose the node, and setValue
        // replaces whatever is stored there, so creating a notification with an existing ID
        // overwrites the old one.
        FirebaseDatabase.getInstance().getReference()
                .child("notifications")
                .child(notificationModel.getUserID())
                .child(notificationModel.getNotificationID())
                .setValue(notificationModel)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The completion listener fires once for either outcome. On failure, the
                        // task's exception goes to onError, and the observer never receives
                        // onNext.
                        if (task.isSuccessful())
                        {
                            disposableObserver.onComplete();
                        }
                        else
                        {
                            disposableObserver.onError(task.getException());
                        }
                    }
                });

    }

    @Override
    public void updateNotificationSeenStatus(String userID, String notificationID,boolean isSeen, final DisposableObserver disposableObserver) {
        // Writes only the seen child and leaves the notification's other fields as they are. If
        // the path does not exist yet, Firebase creates a node that holds just this flag.
        FirebaseDatabase.getInstance().getReference().child("notifications")
                .child(userID)
                .child(notificationID)
                .child("seen").setValue(isSeen).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful())
                {
                    disposableObserver.onComplete();
                }
                else
                {
                    disposableObserver.onError(task.getException());
                }
            }
        });
    }

    @Override
    public void getNotifications(String userId, final DisposableObserver<NotificationModel> disposableObserver) {
        FirebaseDatabase.getInstance().getReference().child("notifications")
                .child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Children arrive in Firebase key order. A user with no notifications produces no
                // onNext, only onComplete.
                for (DataSnapshot item : dataSnapshot.getChildren())
                {
                    NotificationModel notificationModel = item.getValue(NotificationModel.class);
                    disposableObserver.onNext(notificationModel);
                }
                disposableObserver.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                disposableObserver.onError(databaseError.toException());
            }
        });
    }
}
