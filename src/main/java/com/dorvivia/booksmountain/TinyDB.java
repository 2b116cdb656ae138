package com.dorvivia.booksmountain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Small key-value store over the app's default SharedPreferences. Missing keys read as "",
 * false or an empty list. Lists are kept as a JSON array string so any text round-trips.
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a new list each time, so callers may change it freely. A null element stored by
     * putListString reads back as null.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = preferences.getString(key, "");
        if (json.isEmpty()) return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : array.getString(i));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        JSONArray array = new JSONArray();
        for (String s : list) {
            array.put(s == null ? JSONObject.NULL : s);
        }
        preferences.edit().putString(key, array.toString()).apply();
    }

    /**
     * Removes every key, not only the ones written through this class.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
