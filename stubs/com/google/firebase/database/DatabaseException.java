// Stand-in for the Firebase Realtime Database exception.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
