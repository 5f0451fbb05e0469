/*
 * Reads and writes single typed values in SharedPreferences, opening the store through
 * getPreferences on every call. key names the preferences file and name the entry inside it.
 * Writes use apply(), so the in-memory values change at once and reach disk in the background
 * without reporting failure.
 */
package com.a.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ads.logging.AdsLogger;

public class PreferenceHelper {

    /**
     * Returns null when context is null or key is null or empty, and every getter below then returns
     * its default value and every setter does nothing.
     */
    public static SharedPreferences getPreferences(Context context, String key) {

        SharedPreferences preferences = null;

        if (context != null) {
            if (CommonUtils.isEmpty(key)) {
                AdsLogger.error("VeltaNexPreferencesUtil is not initialize");
            } else {
                // MODE_PRIVATE keeps the file readable only by this app.
                preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            }
        }

        return preferences;
    }

    public static void putString(Context context, String key, String name, String value) {
        SharedPreferences preferences = getPreferences(context, key);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // A null value removes the entry instead of storing null.
            editor.putString(name, value);
            editor.apply();
        }
    }

    public static int getInt(Context context, String key, String name, int defaultValue) {
        SharedPreferences preferences = getPreferences(context, key);
        // Throws ClassCastException if the entry exists with a different type; a missing entry
        // gives defaultValue.
        return preferences == null ? defaultValue : preferences.getInt(name, defaultValue);
    }

    public static void putInt(Context context, String key, String name, int value) {
        SharedPreferences preferences = getPreferences(context, key);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(name, value);
            editor.apply();
        }
    }

    public static long getLong(Context context, String key, String name, long defaultValue) {
        SharedPreferences preferences = getPreferences(context, key);
        return preferences == null ? defaultValue : preferences.getLong(name, defaultValue);
    }

    public static void putLong(Context context, String key, String name, long value) {
        SharedPreferences preferences = getPreferences(context, key);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(name, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, String name) {
        // A missing entry reads as false.
        return getBoolean(context, key, name, false);
    }

    public static boolean getBoolean(Context context, String key, String name, boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context, key);
        return preferences == null ? defaultValue : preferences.getBoolean(name, defaultValue);
    }

    public static void putBoolean(Context context, String key, String name, boolean value) {
        SharedPreferences preferences = getPreferences(context, key);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // apply() can return before the value is on disk, so a process killed right after may
            // lose it.
            editor.putBoolean(name, value);
            editor.apply();
        }
    }
}
