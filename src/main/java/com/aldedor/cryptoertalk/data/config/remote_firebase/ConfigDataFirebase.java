/*
 * Reads three counters, numberOfSpam, numberOfAds and numberOfChatMessages, from the Config node
 * of Firebase Realtime Database, each with a one-shot listener. Each value is read as a Long and
 * passed to the observer as its decimal string, followed by onComplete. A cancelled read becomes
 * onError. The three methods differ only in the child key they read.
 */
package com.aldedor.cryptoertalk.data.config.remote_firebase;

import com.aldedor.cryptoertalk.data.config.ConfigDataSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.observers.DisposableObserver;

public class ConfigDataFirebase implements ConfigDataSource {


    @Override
    public void getNumberOfSpams(final DisposableObserver<String> observer) {
        FirebaseDatabase.getInstance().getReference()
                .child("Config")
                .child("numberOfSpam")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try{
                            // A stored 5 reaches the observer as "5". A missing node gives a null
                            // Long, whose toString throws; a non-numeric value makes getValue
                            // throw. Either way the catch only prints the trace, and the observer
                            // receives no further signal.
                            Long numberOfSpam = dataSnapshot.getValue(Long.class);
                            observer.onNext(numberOfSpam.toString());
                            observer.onComplete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Firebase cancels a read, for example when database rules deny access,
                        // and that error is converted to an exception for the observer.
                        observer.onError(databaseError.toException());

                    }
                });
    }

    @Override
    public void getNumberOfAds(final DisposableObserver<String> observer) {
        FirebaseDatabase.getInstance().getReference()
                .child("Config")
                .child("numberOfAds")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try{
                            // Same conversion as numberOfSpam: a stored 20 becomes "20". A missing
                            // or non-numeric value is caught and logged, and the observer is left
                            // without a value, error or completion.
                            Long numberOfAds = dataSnapshot.getValue(Long.class);
                            observer.onNext(numberOfAds.toString());
                            observer.onComplete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A denied or cancelled read of numberOfAds is the only path that reaches
                        // onError.
                        observer.onError(databaseError.toException());

                    }
                });
    }

    @Override
    public void getNumberOfChateMessagesBeforeDelete(final DisposableObserver<String> observer) {
        FirebaseDatabase.getInstance().getReference()
                .child("Config")
                .child("numberOfChatMessages")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try{
                            // Same conversion as the other two counters: a missing or non-numeric
                            // numberOfChatMessages is only logged, so callers waiting on this
                            // observer get no signal in that case.
                            Long numberOfChatMessages = dataSnapshot.getValue(Long.class);
                            observer.onNext(numberOfChatMessages.toString());
                            observer.onComplete();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read of numberOfChatMessages is forwarded to the observer as
                        // an exception.
                        observer.onError(databaseError.toException());

                    }
                });
    }
}
