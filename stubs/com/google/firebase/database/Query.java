// Stand-in for Firebase's com.google.firebase.database.Query: a location with an optional order
// (by key or by a child's value), range (startAt/endAt/equalTo) and limit. Its snapshot holds the
// children that pass, in the query's order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final int BY_KEY = 1;
    private static final int BY_CHILD = 2;

    final FirebaseDatabase database;
    final List<String> path;

    private int orderBy;
    private List<String> orderChild;
    private boolean hasStart;
    private Object startValue;
    private boolean hasEnd;
    private Object endValue;
    private int limit;
    private boolean limitLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.startValue = startValue;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /**
     * Calling orderByChild or orderByKey on a query that already has an order replaces that order
     * here, whereas the library throws IllegalArgumentException when a second orderBy is called.
     */
    public Query orderByChild(String path) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = Tree.parsePath(path);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        q.orderChild = null;
        return q;
    }

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    /**
     * A second limit replaces the first here, whereas the library throws IllegalArgumentException
     * when a limit is already set.
     */
    private Query limit(int limit, boolean last) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        Query q = copy();
        q.limit = limit;
        q.limitLast = last;
        return q;
    }

    public Query startAt(String value) {
        return range(value, true, false);
    }

    public Query startAt(double value) {
        return range(value, true, false);
    }

    public Query startAt(boolean value) {
        return range(value, true, false);
    }

    public Query endAt(String value) {
        return range(value, false, true);
    }

    public Query endAt(double value) {
        return range(value, false, true);
    }

    public Query endAt(boolean value) {
        return range(value, false, true);
    }

    public Query equalTo(String value) {
        return range(value, true, true);
    }

    public Query equalTo(double value) {
        return range(value, true, true);
    }

    public Query equalTo(boolean value) {
        return range(value, true, true);
    }

    /**
     * A bound that is already set is overwritten here, whereas the library throws when startAt,
     * endAt or equalTo sets a bound twice; this stub also does not check that bounds are strings
     * under orderByKey, which the library requires.
     */
    private Query range(Object value, boolean start, boolean end) {
        Query q = copy();
        if (start) {
            q.hasStart = true;
            q.startValue = value;
        }
        if (end) {
            q.hasEnd = true;
            q.endValue = value;
        }
        return q;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addSingleListener(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(this, listener);
    }

    /** The node this query sees in the tree: the location's node, or its passing children in order. */
    Object view(Object root) {
        Object node = Tree.get(root, path);
        if (orderBy == 0 && !hasStart && !hasEnd && limit == 0) {
            return node;
        }
        if (!(node instanceof Map)) {
            return hasStart || hasEnd || limit > 0 ? null : node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            children.add(entry);
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : Tree.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> passing = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            Object value = orderValue(child);
            if (hasStart && compareValues(value, startValue) < 0) {
                continue;
            }
            if (hasEnd && compareValues(value, endValue) > 0) {
                continue;
            }
            passing.add(child);
        }
        if (limit > 0 && passing.size() > limit) {
            passing = limitLast
                    ? passing.subList(passing.size() - limit, passing.size())
                    : passing.subList(0, limit);
        }
        if (passing.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : passing) {
            result.put(child.getKey(), child.getValue());
        }
        return result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderBy == BY_CHILD) {
            return Tree.get(child.getValue(), orderChild);
        }
        return child.getKey();
    }

    /** null < false < true < numbers < strings < objects; keys compare as keys when ordering by key. */
    private int compareValues(Object a, Object b) {
        if (orderBy != BY_CHILD && a instanceof String && b instanceof String) {
            return Tree.KEY_ORDER.compare((String) a, (String) b);
        }
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }
}
