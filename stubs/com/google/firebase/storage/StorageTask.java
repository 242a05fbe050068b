// Stand-in for Firebase's com.google.firebase.storage.StorageTask: a storage Task that also reports
// progress; listeners are called on the main looper.
package com.google.firebase.storage;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unlike the library's StorageTask, this task has no pause, resume or cancel, and it is already
 * finished when it is handed out.
 */
public abstract class StorageTask<TResult> extends Task<TResult> {

    private final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();

    void succeed(TResult result) {
        source.setResult(result);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    /** The upload is done at once, so progress is reported once, with all bytes sent. */
    public StorageTask<TResult> addOnProgressListener(@NonNull final OnProgressListener<? super TResult> listener) {
        source.getTask().addOnSuccessListener(new OnSuccessListener<TResult>() {
            @Override
            public void onSuccess(TResult result) {
                listener.onProgress(result);
            }
        });
        return this;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public TResult getResult() {
        return source.getTask().getResult();
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @NonNull
    @Override
    public StorageTask<TResult> addOnCompleteListener(@NonNull final OnCompleteListener<TResult> listener) {
        source.getTask().addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(@NonNull Task<TResult> task) {
                listener.onComplete(StorageTask.this);
            }
        });
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }
}
