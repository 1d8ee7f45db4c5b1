/*
 * Writes and reads string values by key in the app's default shared preferences, so every caller
 * passing any Context shares one store.
 */
package com.selnonia.totalwireless.ild;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values in the app's default shared preferences.
 */
public class PrefUtils {

    public static void saveToPrefs(Context context, String key, String value) {
        // commit() writes before it returns, so a getFromPrefs call right after sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
