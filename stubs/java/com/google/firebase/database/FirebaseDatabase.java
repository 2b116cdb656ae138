// Stand-in for the Firebase Realtime Database client: one in-process JSON tree, loaded from the file
// named by the system property "firebase.database.file" (an empty tree when the property is unset).
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the tree. Inner nodes are TreeMaps in the database's key order, leaves are String, Long,
 * Double or Boolean. Empty objects do not exist, as in the real database.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private TreeMap<String, Object> root;

    /**
     * Keys that are 32-bit integers come first in numeric order, then the rest in string order.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private FirebaseDatabase() {
        root = load();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Test support: drops every write and re-reads the data file.
     */
    public static synchronized void reset() {
        getInstance().root = load();
    }

    /**
     * A deep copy of the node at path, or null when nothing is there (an empty root included).
     */
    synchronized Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map) node).get(key);
        }
        if (node instanceof Map && ((Map) node).isEmpty()) return null;
        return copy(node);
    }

    /**
     * Replaces the node at path with value (already converted by toNode); null removes it.
     */
    synchronized void write(String path, Object value) {
        String[] keys = segments(path);
        if (keys.length == 0) {
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : newMap();
            return;
        }
        TreeMap<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = newMap();
                node.put(keys[i], next);
            }
            node = (TreeMap<String, Object>) next;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
        prune(root);
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    /**
     * Converts a value given by the app to a tree node: Maps are copied, Lists become objects keyed
     * 0..n-1, whole numbers become Long. Null entries are left out.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e18) return (long) d;
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = newMap();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object child = toNode(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = newMap();
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = newMap();
        for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) node).entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    private static void prune(TreeMap<String, Object> map) {
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Object child = it.next().getValue();
            if (child instanceof TreeMap) {
                prune((TreeMap<String, Object>) child);
                if (((TreeMap) child).isEmpty()) it.remove();
            }
        }
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static TreeMap<String, Object> load() {
        String file = System.getProperty("firebase.database.file");
        if (file == null || file.isEmpty()) return newMap();
        try {
            String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
            Object node = toNode(fromJson(new JSONObject(text)));
            return node == null ? newMap() : (TreeMap<String, Object>) node;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read database file " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            TreeMap<String, Object> map = newMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            TreeMap<String, Object> map = newMap();
            for (int i = 0; i < array.length(); i++) {
                map.put(String.valueOf(i), fromJson(array.get(i)));
            }
            return map;
        }
        return json;
    }
}
