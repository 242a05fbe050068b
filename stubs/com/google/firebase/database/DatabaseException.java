// Stand-in for Firebase's com.google.firebase.database.DatabaseException: a bad path, key or value,
// or a failed read.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
