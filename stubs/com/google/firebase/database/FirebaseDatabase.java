// Stand-in for Firebase's com.google.firebase.database.FirebaseDatabase: one in-memory Realtime
// Database per process. It holds the data tree and the value listeners; every write notifies the
// continuous listeners whose view changed, and all callbacks are posted to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastPushTime;
    private final int[] lastRandomChars = new int[12];

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** For tests: drops all data and listeners. */
    public static synchronized void reset() {
        if (instance != null) {
            synchronized (instance) {
                for (Registration r : instance.registrations) {
                    r.removed = true;
                }
            }
        }
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Tree.parsePath(path));
    }

    synchronized Object read(List<String> path) {
        return Tree.get(root, path);
    }

    /** Applies the writes (path -> node, null removes) together, then notifies listeners. */
    synchronized void write(Map<List<String>, Object> writes) {
        // No security rules are checked, so a write here never fails; Firebase can reject a write
        // and fail its Task.
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            root = Tree.set(root, w.getKey(), 0, w.getValue());
        }
        for (Registration r : registrations) {
            Object view = r.query.view(root);
            if (!Objects.equals(view, r.lastView)) {
                r.lastView = view;
                deliver(r, view);
            }
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener);
        r.lastView = query.view(root);
        registrations.add(r);
        deliver(r, r.lastView);
    }

    synchronized void addSingleListener(Query query, ValueEventListener listener) {
        deliver(new Registration(query, listener), query.view(root));
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path)) {
                r.removed = true;
                it.remove();
            }
        }
    }

    private void deliver(final Registration r, final Object view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!r.removed) {
                    r.listener.onDataChange(new DataSnapshot(r.query.getRef(), view));
                }
            }
        });
    }

    /** 8 characters of time then 12 random ones; keys made in the same millisecond count up. */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandomChars[i]++;
            } else {
                now++;
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(key);
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object lastView;
        volatile boolean removed;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
