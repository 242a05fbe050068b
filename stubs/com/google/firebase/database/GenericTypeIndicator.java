// Stand-in for Firebase's com.google.firebase.database.GenericTypeIndicator: subclassed anonymously
// to read a generic type such as List<String> from a snapshot.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
