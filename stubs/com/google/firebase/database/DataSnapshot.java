/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the data at a
 * location when a listener is called.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A String, Boolean or Number for a leaf, a Map for a node, null where nothing is. */
    public Object getValue() {
        return value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String name = null;
        for (String part : path.split("/")) {
            name = part;
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(name, node);
    }

    public long getChildrenCount() {
        return value instanceof TreeMap ? ((TreeMap<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof TreeMap) {
            // Children come in plain string order of keys, whereas real Firebase lists integer
            // keys first in numeric order.
            for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(entry.getKey().toString(), entry.getValue()));
            }
        }
        return children;
    }
}
