/*
 * Thin wrapper over the default SharedPreferences of the stored context, offering typed getters
 * and putters. Each call fetches the shared preferences again instead of caching them. Every write
 * is committed with apply.
 */
package com.gn.codebase.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    private Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    public void putInt(String key, int value) {
        // The default preferences file is the one the settings screens use, so values set here are
        // visible to preference UI.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the new value.
        editor.apply();
    }


    public int getInt(String key, int def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is returned when the key is absent; a value stored under another type throws
        // ClassCastException.
        return preferences.getInt(key, def);
    }


    public void putLong(String key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public long getLong(String key, long def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, def);
    }


    public boolean getBoolean(String key, boolean def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, def);
    }


    public void putString(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public String getString(String key, String def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, def);
    }
}
