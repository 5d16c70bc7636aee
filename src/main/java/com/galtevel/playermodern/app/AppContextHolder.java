package com.galtevel.playermodern.app;

import android.content.Context;

/**
 * Holds the application context for the helpers that have no context of their own.
 */
public class AppContextHolder {
    public static Context context;

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }
}
