// Stand-in for the Firebase Realtime Database client: the error passed to listeners (the in-process
// tree never fails, so callbacks always get null).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
