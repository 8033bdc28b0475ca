/*
 * Stand-in for a Firebase Realtime Database failure (see FirebaseDatabase), as a DatabaseError
 * gives it.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
