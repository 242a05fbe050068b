// Stand-in for Firebase's com.google.firebase.database.DataSnapshot: an unchanging copy of the
// data at a location (or a query's view of it), read as plain values or mapped onto a class.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Mapper.plain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        ParameterizedType type = (ParameterizedType) t.getClass().getGenericSuperclass();
        return (T) Mapper.convert(node, type.getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        List<String> segments = Tree.parsePath(path);
        return new DataSnapshot(ref.child(path), Tree.get(node, segments));
    }

    public boolean hasChild(String path) {
        return Tree.get(node, Tree.parsePath(path)) != null;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** Children in key order, or in the query's order for a query's snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
