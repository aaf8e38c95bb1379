package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a place in the JSON tree that
 * FirebaseDatabase read.
 */
public class DatabaseReference {

    private final Object value;

    DatabaseReference(Object value) {
        this.value = value;
    }

    /** The reference at a key below this one, or at a path of keys joined by '/'. */
    public DatabaseReference child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = new DatabaseReference(node).children().get(key);
            }
        }
        return new DatabaseReference(node);
    }

    /**
     * The children by key, in Firebase's key order: integer keys first, by value, then the others
     * as strings. An array stands for children keyed 0, 1, 2 ...
     */
    public Map<String, Object> children() {
        Map<String, Object> children = new TreeMap<>((a, b) -> {
            boolean aInt = a.matches("-?\\d{1,18}");
            boolean bInt = b.matches("-?\\d{1,18}");
            if (aInt && bInt) {
                return Long.compare(Long.parseLong(a), Long.parseLong(b));
            }
            return aInt != bInt ? (aInt ? -1 : 1) : a.compareTo(b);
        });
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                children.put(key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.put(String.valueOf(i), array.opt(i));
                }
            }
        }
        return children;
    }
}
