/*
 * Thin wrapper over a private SharedPreferences file. Getters read straight from the file, while
 * puts go to one editor created with the wrapper and stay unseen by readers until commit or apply.
 * getInstance builds a new wrapper on each call, so puts are saved only by the same instance's
 * commit; chaining, as in putString(...).commit(), keeps them together.
 */
package com.galvono.znzk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preference store whose puts chain and are saved together by commit or apply.
 */
public class DataCenterSharedPreferences {
    private final SharedPreferences preferences;
    /**
     * One editor per wrapper: commit and apply save everything put since the previous save.
     */
    private final SharedPreferences.Editor editor;

    private DataCenterSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        this.editor = preferences.edit();
    }

    public static DataCenterSharedPreferences getInstance(Context context, String name) {
        return new DataCenterSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public DataCenterSharedPreferences putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public DataCenterSharedPreferences putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public DataCenterSharedPreferences putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public boolean commit() {
        // commit writes synchronously and returns whether the write succeeded; apply below saves
        // in the background and reports nothing.
        return editor.commit();
    }

    public void apply() {
        editor.apply();
    }
}
