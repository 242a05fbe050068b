/*
 * Reads and writes watch-list currency entries under the WatchListCurrencies node of Firebase
 * Realtime Database and relays the outcome to RxJava observers. Reading takes one snapshot, emits
 * each child as an object with its key copied into currencyID, then completes. Writing issues one
 * setValue per entry, all started together, and completes the observer once every write has
 * succeeded, or errors on the first failure. The writeFailed flag is instance state reset at the
 * start of each batch, so batches on one instance should not overlap.
 */
package com.aldedor.cryptoertalk.data.watch_list_data.remote_firebase;

import android.support.annotation.NonNull;

import com.aldedor.cryptoertalk.data.watch_list_data.WatchListDataSource;
import com.aldedor.cryptoertalk.data.watch_list_data.models.WatchListCurrencies;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class WatchListFirebaseDataSource implements WatchListDataSource {

    /**
     * Set once any write in the current batch fails, so only one onError is sent and onComplete is
     * suppressed afterwards.
     */
    private boolean writeFailed = false;

    @Override
    public void getWatchListCurrencies(DisposableObserver<WatchListCurrencies> getWatchListCurrencies) {

        // addListenerForSingleValueEvent delivers one snapshot and then detaches, so the observer
        // gets a finite sequence ending in onComplete rather than live updates.
        FirebaseDatabase.getInstance().getReference().child("WatchListCurrencies")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot currencySnapshot : dataSnapshot.getChildren()) {
                            WatchListCurrencies watchListCurrencies = currencySnapshot.getValue(WatchListCurrencies.class);
                            // The child key is copied in so a later write of this object goes back
                            // to the same node.
                            watchListCurrencies.setCurrencyID(currencySnapshot.getKey());
                            getWatchListCurrencies.onNext(watchListCurrencies);
                        }
                        // Reached even when there are no children, giving an empty but completed
                        // sequence.
                        getWatchListCurrencies.onComplete();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        getWatchListCurrencies.onError(databaseError.toException());
                    }
                });

    }

    @Override
    public void setWatchedListCurrenciedForUser(List<WatchListCurrencies> watcveListCurrencies, DisposableObserver setWatchListCurrencies) {
        writeFailed = false;
        // Writes not yet finished; onComplete is sent when the last of them has succeeded.
        final int[] pendingWrites = {watcveListCurrencies.size()};
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        for (WatchListCurrencies watchedCurrencies : watcveListCurrencies) {
            // getCurrencyID must be non-null because it names the child node; setValue replaces
            // that whole node with the object's fields.
            databaseReference.child("WatchListCurrencies").child(watchedCurrencies.getCurrencyID()).setValue(watchedCurrencies)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                if (!writeFailed) {
                                    sendError(setWatchListCurrencies, task.getException());
                                }
                                writeFailed = true;
                            } else if (--pendingWrites[0] == 0 && !writeFailed) {
                                sendOnComplete(setWatchListCurrencies);
                            }
                        }
                    });
        }
        // Needed because with no entries no listener ever runs, so the observer would otherwise
        // never terminate.
        if (watcveListCurrencies.isEmpty()) {
            sendOnComplete(setWatchListCurrencies);
        }

    }

    private void sendOnComplete(DisposableObserver setWatchListCurrencies) {
        setWatchListCurrencies.onComplete();

    }

    private void sendError(DisposableObserver setWatchListCurrencies, Exception exception) {
        setWatchListCurrencies.onError(exception);
    }
}
