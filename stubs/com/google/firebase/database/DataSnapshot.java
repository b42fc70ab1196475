// Stand-in for the Firebase Realtime Database snapshot: a value of the local JSON tree (see FirebaseDatabase).
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    /** A JSONObject, String, Number, Boolean, or null. */
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node == JSONObject.NULL ? null : node;
    }

    public String getKey() {
        return ref.path.isEmpty() ? null : ref.path.substring(ref.path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** Objects as Map, whole numbers as Long, as Firebase gives them; null when there is no data. */
    public Object getValue() {
        return plain(node);
    }

    /** A class other than String, a number, Boolean or Map is filled field by field: public no-argument
     * constructor, public fields named as the keys. */
    public <T> T getValue(Class<T> type) {
        return type.cast(convert(node, type));
    }

    private static Object plain(Object node) {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, plain(((JSONObject) node).opt(key)));
            }
            return map;
        }
        if (node instanceof Integer) {
            return ((Integer) node).longValue();
        }
        return node == JSONObject.NULL ? null : node;
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return String.valueOf(node);
        }
        if (node instanceof Number) {
            Number n = (Number) node;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (!(node instanceof JSONObject) || type.isAssignableFrom(HashMap.class)) {
            return plain(node);
        }
        try {
            Object object = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                    Object value = convert(((JSONObject) node).opt(field.getName()), field.getType());
                    if (value != null) {
                        field.set(object, value);
                    }
                }
            }
            return object;
        } catch (Exception e) {
            throw new DatabaseException("Cannot make " + type.getName() + " from " + node + ": " + e);
        }
    }
}
