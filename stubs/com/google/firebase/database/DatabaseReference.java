/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a location in the
 * in-memory tree that can be written.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** Empty segments are ignored, as in a Firebase path. */
    public DatabaseReference child(String pathString) {
        StringBuilder builder = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) continue;
            if (builder.length() > 0) builder.append('/');
            builder.append(key);
        }
        return new DatabaseReference(database, builder.toString());
    }

    /** A child with a new key, unique and later in order than the keys made before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Strings, booleans, numbers, maps, or objects stored by their getters; null removes. */
    public void setValue(Object value) {
        // Writes at once and checks no key, whereas the real client returns a Task and rejects
        // keys holding . # $ [ or ].
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }
}
