/*
 * Stand-in for Tencent's MMKV (served, but its native library is built for phones and can't load
 * here): a key-value store with the members this app calls. Each id keeps its values in the app's
 * SharedPreferences file of that name, written at once, as MMKV writes at once.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context context;
    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext();
        return context.getFilesDir().getPath() + "/mmkv";
    }

    /**
     * The mode is ignored here, unlike MMKV, which opens a single- or multi-process instance by
     * it. This stub also does not refuse a call made before initialize, unlike MMKV, which throws
     * IllegalStateException, so the failure comes later, on the first read or write.
     */
    public static MMKV mmkvWithID(String id, int mode) {
        return new MMKV(id);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    private boolean write(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public boolean encode(String key, boolean value) {
        return write(prefs().edit().putBoolean(key, value));
    }

    public boolean encode(String key, int value) {
        return write(prefs().edit().putInt(key, value));
    }

    public boolean encode(String key, long value) {
        return write(prefs().edit().putLong(key, value));
    }

    public boolean encode(String key, String value) {
        return write(prefs().edit().putString(key, value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return decodeBool(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public SharedPreferences.Editor clear() {
        SharedPreferences.Editor editor = prefs().edit().clear();
        write(editor);
        return editor;
    }
}
