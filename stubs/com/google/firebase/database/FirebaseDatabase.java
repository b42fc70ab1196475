// Stand-in for the Firebase Realtime Database, which is not served here: a local, read-only database
// whose JSON tree is the file named by the system property "firebase.database" (no property or no
// file: an empty tree). Listener callbacks are posted on the main thread.
package com.google.firebase.database;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final String file;
    /** The tree; empty when the file is missing or unreadable. */
    final JSONObject root;
    /** Why the file could not be read, or null: listeners then get onCancelled. */
    final String error;
    /** Registered listeners: {Query, listener, Boolean value listener}. */
    private final List<Object[]> registrations = new ArrayList<Object[]>();

    private FirebaseDatabase(String file) {
        this.file = file;
        JSONObject tree = new JSONObject();
        String problem = null;
        if (file != null && new File(file).isFile()) {
            try {
                byte[] bytes = new byte[(int) new File(file).length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                tree = new JSONObject(new String(bytes, "UTF-8"));
            } catch (Exception e) {
                problem = file + ": " + e.getMessage();
            }
        }
        root = tree;
        error = problem;
    }

    /** One database per file: a changed system property gives a new one. */
    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database");
        if (instance == null || !String.valueOf(file).equals(String.valueOf(instance.file))) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized Object[] register(Query query, Object listener, boolean value) {
        Object[] registration = {query, listener, value};
        registrations.add(registration);
        return registration;
    }

    synchronized boolean isRegistered(Object[] registration) {
        return registrations.contains(registration);
    }

    synchronized void unregister(Query query, Object listener, boolean value) {
        for (Iterator<Object[]> it = registrations.iterator(); it.hasNext(); ) {
            Object[] r = it.next();
            if (r[0].equals(query) && r[1] == listener && r[2].equals(value)) {
                it.remove();
            }
        }
    }
}
