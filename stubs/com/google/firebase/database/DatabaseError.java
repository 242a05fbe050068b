// Stand-in for Firebase's com.google.firebase.database.DatabaseError: why a read was cancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;
    private final Throwable cause;

    private DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("An exception was thrown: " + e.getMessage(), e);
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
