package com.norrara.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Set;

/**
 * Stores values in SharedPreferences as Gson JSON strings under caller-chosen keys.
 */
public class CacheUtil {

    private static final String TAG = AppTag.getAppTag();

    private Gson gson;
    private SharedPreferences prefs;

    public CacheUtil(Context context) {
        // old one
        SharedPreferences prefs = context.getSharedPreferences("com.famob.sdk.cache", Context.MODE_PRIVATE);
        // new one
        this.prefs = context.getSharedPreferences("com.norrara.sdk.cache", Context.MODE_PRIVATE);

        // copy data if prefs is not empty
        if (!prefs.getAll().isEmpty()) {
            // Old values overwrite entries with the same key in the new file. Keys found only in
            // the new file are kept.
            copySharedPreferences(prefs, this.prefs, true, false);
        }

        this.gson = new Gson();
    }

    public static void main(String[] args) {
        String obj = "test";
        Gson gson = new Gson();


        String json = gson.toJson(obj);

        System.out.println(json);
    }

    public <T> void put(String key, T obj) {
        String value = gson.toJson(obj);
        put(key, value);
    }

    /**
     * The fallback is used only when the key is absent. A stored value is always parsed, even a
     * JSON null.
     */
    public <T> T get(String key, Class<T> clazz, T fallback) {
        if (contains(key)) {
            return get(key, clazz);
        }
        return fallback;
    }

    public <T> T get(String key, Class<T> clazz) {
        String value = get(key);
        return gson.fromJson(value, clazz);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk asynchronously, so a value may be lost
        // if the process dies first.
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void clear(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Copy all contents from one SharedPreferences into another one.
     * @see #copySharedPreferences(SharedPreferences, SharedPreferences, boolean, boolean)
     */
    private static void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences toPreferences) {
        copySharedPreferences(fromPreferences, toPreferences, false, false);
    }

    /**
     * Copy all contents from one SharedPreferences into another one.
     * @param fromPreferences SharedPreferences to copy from
     * @param toPreferences SharedPreferences to copy to
     * @param clearFromPreferences clear origin preferences after copying
     * @param clearToPreferencesBeforeCopy clear target preferences before copying
     */
    private static void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences toPreferences,
                                              boolean clearFromPreferences, boolean clearToPreferencesBeforeCopy) {

        // clear destination preferences
        SharedPreferences.Editor toEditor = toPreferences.edit();

        // An Editor's clear is carried out before its puts when applied, whatever the call order.
        if (clearToPreferencesBeforeCopy) {
            toEditor.clear();
        }

        copySharedPreferences(fromPreferences, toEditor);

        if (clearFromPreferences) {
            // Separate files are changed by separate applies, so neither change waits for or
            // depends on the other.
            fromPreferences.edit().clear().apply();
        }

        // commit changes to target preferences
        toEditor.apply();
    }

    /**
     * Copy all contents from one SharedPreferences into another one.
     * Commit must be manually called after execution
     *
     * @param fromPreferences SharedPreferences to copy from
     * @param toEditor Editor from target SharedPreferences
     */
    private static void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences.Editor toEditor) {
        // copy all values from old to new
        for (Map.Entry<String, ?> entry : fromPreferences.getAll().entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();

            // Values of any other type are skipped. The Set cast relies on SharedPreferences
            // storing only string sets.
            if (v instanceof String) {
                toEditor.putString(key, (String) v);

            } else if (v instanceof Set) {
                toEditor.putStringSet(key, (Set<String>) v);

            } else if (v instanceof Integer) {
                toEditor.putInt(key, (Integer) v);

            } else if (v instanceof Long) {
                toEditor.putLong(key, (Long) v);

            } else if (v instanceof Float) {
                toEditor.putFloat(key, (Float) v);

            } else if (v instanceof Boolean) {
                toEditor.putBoolean(key, (Boolean) v);
            }
        }
    }
}
