// Stand-in for Firebase's com.google.firebase.storage.StorageException: a failed upload or a
// missing object.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
