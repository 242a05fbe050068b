// Stand-in for Firebase's com.google.firebase.database.DatabaseReference: a location in the
// in-memory database, with child paths, push keys and writes. Writes apply at once (listeners are
// told on the main looper) and return an already successful Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Tree.join(path, Tree.parsePath(pathString)));
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(path, Mapper.toNode(value));
        database.write(writes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path below this location; each value replaces what is there. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Overlapping paths just apply in order here; real Firebase throws when one is another's
        // ancestor.
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(Tree.join(path, Tree.parsePath(e.getKey())), Mapper.toNode(e.getValue()));
        }
        database.write(writes);
        return Tasks.forResult(null);
    }
}
