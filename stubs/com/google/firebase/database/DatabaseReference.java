// Stand-in for the Firebase Realtime Database reference: a path in the local tree (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0);
    }

    /** childPath may hold several keys separated by "/". */
    public DatabaseReference child(String childPath) {
        String joined = path.isEmpty() ? childPath : path + "/" + childPath;
        return new DatabaseReference(database, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }
}
