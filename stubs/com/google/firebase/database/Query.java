/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a location with an
 * optional orderByChild/equalTo filter, and the value listeners added through it.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

/**
 * Answers queries from the FirebaseDatabase stub's in-memory tree, filtering children locally in
 * snapshot().
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    String orderBy;
    Object equalTo;

    static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Query orderByChild(String key) {
        Query query = new Query(database, path);
        query.orderBy = key;
        return query;
    }

    public Query equalTo(String value) {
        return filtered(value);
    }

    public Query equalTo(boolean value) {
        return filtered(value);
    }

    private Query filtered(Object value) {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.equalTo = value;
        return query;
    }

    /** Called with the current data once added, then after each change under this location. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        add(new Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        add(new Registration(this, listener, true));
    }

    private void add(Registration registration) {
        synchronized (database) {
            database.registrations.add(registration);
        }
        database.deliver(registration);
    }

    /** Removes the listener from every query on this location. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            for (Registration registration : database.registrations.toArray(new Registration[0])) {
                if (registration.listener == listener && registration.query.path.equals(path)) {
                    database.registrations.remove(registration);
                }
            }
        }
    }

    DataSnapshot snapshot() {
        Object value = database.read(path);
        // Children stay in TreeMap key order; the Firebase client instead orders a query's
        // children by the orderByChild value, and orderByChild without equalTo filters nothing
        // here.
        if (equalTo != null && value instanceof TreeMap) {
            TreeMap<String, Object> kept = new TreeMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) value).entrySet()) {
                Object child = entry.getValue() instanceof TreeMap ? ((TreeMap<?, ?>) entry.getValue()).get(orderBy) : null;
                if (equalTo.equals(child)) kept.put(entry.getKey(), entry.getValue());
            }
            value = kept.isEmpty() ? null : kept;
        }
        String[] keys = FirebaseDatabase.segments(path);
        return new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], value);
    }
}
