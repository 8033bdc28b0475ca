/*
 * Stand-in for a reference into the Firebase Realtime Database (see FirebaseDatabase). Listeners
 * are answered on the main looper from the node at this reference's path.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        // "a//b/" and "/a/b" both name the node a/b
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        answer(listener, false);
    }

    /**
     * This stub answers a value listener only once, while Firebase's client calls it again each
     * time the data changes until it is removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        answer(listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void answer(final ValueEventListener listener, final boolean persistent) {
        Object value = null;
        DatabaseError error = null;
        try {
            value = database.read(path);
        } catch (IOException e) {
            error = new DatabaseError(e.getMessage());
        }
        final Object read = value;
        final DatabaseError failed = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (persistent && !listeners.contains(listener)) {
                        return;
                    }
                }
                if (failed != null) {
                    listener.onCancelled(failed);
                } else {
                    int slash = path.lastIndexOf('/');
                    listener.onDataChange(new DataSnapshot(path.isEmpty() ? null : path.substring(slash + 1), read));
                }
            }
        });
    }
}
