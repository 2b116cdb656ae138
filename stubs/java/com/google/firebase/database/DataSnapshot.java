// Stand-in for the Firebase Realtime Database client: an immutable copy of one node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object node;

    /**
     * node is a private copy: a TreeMap in key order, a leaf value, or null when nothing is there.
     */
    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * As the real client: HashMap for objects, ArrayList when the keys are exactly 0..n-1, String,
     * Long, Double or Boolean for leaves, null when the node does not exist.
     */
    public Object getValue() {
        return toValue(node);
    }

    public DataSnapshot child(String path) {
        Object child = node;
        String childKey = key;
        for (String k : FirebaseDatabase.segments(path)) {
            child = child instanceof Map ? ((Map) child).get(k) : null;
            childKey = k;
        }
        return new DataSnapshot(childKey, child);
    }

    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap) node).size() : 0;
    }

    public String getKey() {
        return key;
    }

    private static Object toValue(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        boolean isList = true;
        int i = 0;
        for (String k : map.keySet()) {
            if (!k.equals(String.valueOf(i++))) {
                isList = false;
                break;
            }
        }
        if (isList) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(toValue(child));
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), toValue(entry.getValue()));
        }
        return result;
    }
}
