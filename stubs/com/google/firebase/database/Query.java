// Stand-in for the Firebase Realtime Database query (see FirebaseDatabase): children ordered by key,
// optionally only the first n. Each listener gets the current data once, posted on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the JSON tree held by the database object, walking the slash-separated path from its root,
 * and hands the children found there to listeners registered with that database, integer keys
 * first and cut to the limit. Delivery is posted to the main thread. It is skipped if the
 * registration has been removed, and goes to onCancelled when the database holds an error.
 */
public class Query {
    final FirebaseDatabase database;
    /** Keys from the root joined by "/"; "" is the root. */
    final String path;
    /** limitToFirst, or 0 for no limit. */
    final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    /**
     * Any limit is accepted and replaces an earlier one, with zero or below meaning no limit.
     * Firebase instead throws for a limit that is not positive, or when a limit was already set.
     */
    public Query limitToFirst(int limit) {
        return new Query(database, path, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        final Object[] registration = database.register(this, listener, false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.isRegistered(registration)) {
                    return;
                }
                if (database.error != null) {
                    listener.onCancelled(new DatabaseError(database.error));
                    return;
                }
                Object node = node();
                String previousKey = null;
                for (String key : keys(node)) {
                    if (!database.isRegistered(registration)) {
                        return;
                    }
                    DatabaseReference child = getRef().child(key);
                    listener.onChildAdded(new DataSnapshot(child, ((JSONObject) node).opt(key)), previousKey);
                    previousKey = key;
                }
            }
        });
        return listener;
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Object[] registration = database.register(this, listener, true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.isRegistered(registration)) {
                    return;
                }
                if (database.error != null) {
                    listener.onCancelled(new DatabaseError(database.error));
                    return;
                }
                Object node = node();
                if (limit > 0 && node instanceof JSONObject) {
                    JSONObject first = new JSONObject();
                    for (String key : keys(node)) {
                        try {
                            first.put(key, ((JSONObject) node).opt(key));
                        } catch (Exception e) {
                            throw new DatabaseException(e.getMessage());
                        }
                    }
                    node = first;
                }
                listener.onDataChange(new DataSnapshot(getRef(), node));
            }
        });
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(this, listener, true);
    }

    /** The JSON value at this path, or null. */
    Object node() {
        Object node = database.root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
        }
        return node == JSONObject.NULL ? null : node;
    }

    /** The child keys of node in Firebase key order (integer keys first, numerically), up to limit. */
    List<String> keys(Object node) {
        List<String> keys = new ArrayList<String>();
        if (node instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Integer x = intKey(a);
                Integer y = intKey(b);
                if (x != null && y != null) {
                    return x.compareTo(y);
                }
                if (x != null || y != null) {
                    return x != null ? -1 : 1;
                }
                return a.compareTo(b);
            }
        });
        return limit > 0 && keys.size() > limit ? keys.subList(0, limit) : keys;
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Query) o).database == database
                && ((Query) o).path.equals(path) && ((Query) o).limit == limit;
    }

    @Override
    public int hashCode() {
        return path.hashCode() * 31 + limit;
    }
}
