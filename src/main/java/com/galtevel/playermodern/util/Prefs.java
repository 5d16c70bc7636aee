/*
 * Reads and writes string settings in one private SharedPreferences file, through the context in
 * AppContextHolder, which must be set first. CodeParams also uses preferences() to clear this
 * file.
 */
package com.galtevel.playermodern.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtevel.playermodern.app.AppContextHolder;

/**
 * String settings of this device.
 */
public class Prefs {
    static final String NAME = "player_prefs";

    static SharedPreferences preferences() {
        return AppContextHolder.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply saves in the background, but the new value can be read at once.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }
}
