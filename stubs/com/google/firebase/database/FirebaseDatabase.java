/*
 * Stand-in for the Firebase Realtime Database client, which no registry serves, and its server,
 * which can't be had here: an in-memory database of this process. Only the members eTrack calls.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Application application;

    /** The tree: each node a TreeMap of its children, each leaf a String, Boolean or Number. */
    final TreeMap<String, Object> root = new TreeMap<String, Object>();
    final ArrayList<Query.Registration> registrations = new ArrayList<Query.Registration>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushTime;
    private int pushCounter;

    /** One database a process; a new application (a new process of the app) starts empty. */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || application != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
            application = ActivityThread.currentApplication();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Keys that sort in the order they were made. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        // A dash, 13 digits of milliseconds, then 5 of counter: two keys made within millisecond
        // 42 are -000000000004200000 and -000000000004200001. Real push keys are 20 characters
        // long and end in random ones, so they never repeat across clients and aren't predictable
        // like these.
        return String.format("-%013d%05d", now, pushCounter);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return toStored(node);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        String[] keys = segments(path);
        Object stored = toStored(value);
        if (keys.length == 0) {
            root.clear();
            if (stored instanceof TreeMap) root.putAll((TreeMap<String, Object>) stored);
        } else {
            TreeMap<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof TreeMap)) {
                    if (stored == null) { node = null; break; }
                    child = new TreeMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (TreeMap<String, Object>) child;
            }
            if (node != null) {
                if (stored == null) node.remove(keys[keys.length - 1]);
                else node.put(keys[keys.length - 1], stored);
            }
            prune(root);
        }
        // Every write that touches a listener's path, above or below it, calls that listener, even
        // when nothing changed; real Firebase raises a value event only when the data at that
        // location differs.
        for (Query.Registration registration : new ArrayList<Query.Registration>(registrations)) {
            String other = registration.query.path;
            if (path.isEmpty() || other.isEmpty() || other.equals(path)
                    || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                deliver(registration);
            }
        }
    }

    /** Empty nodes don't exist. */
    private static boolean prune(TreeMap<String, Object> node) {
        for (Object key : node.keySet().toArray()) {
            Object child = node.get(key);
            if (child instanceof TreeMap && prune(castNode(child))) node.remove(key);
        }
        return node.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> castNode(Object node) {
        return (TreeMap<String, Object>) node;
    }

    /**
     * Strings, booleans and numbers are leaves; maps and objects (by their getters) nodes. Makes
     * a copy, so what is read is not changed by later writes.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) node.put(entry.getKey().toString(), child);
            }
        } else {
            // Only public getters count here, whereas the real client also stores public fields
            // and honours @Exclude and @PropertyName.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) continue;
                try {
                    Object child = toStored(method.invoke(value));
                    if (child != null) {
                        node.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), child);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    /**
     * Listeners are called on the main thread with the data as it was when they were added or at
     * the change, as Firebase raises its events.
     */
    void deliver(final Query.Registration registration) {
        final DataSnapshot snapshot = registration.query.snapshot();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(registration)) return;
                    if (registration.single) registrations.remove(registration);
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }
}
