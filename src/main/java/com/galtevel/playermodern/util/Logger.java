/*
 * Writes log lines under one fixed tag at info, debug and error level.
 */
package com.galtevel.playermodern.util;

import android.util.Log;

import java.util.Locale;

public class Logger {
    private static final String TAG = "playermodern";

    public static void info(String format, Object... args) {
        // Formatting only when arguments are given lets a plain message contain %. Locale.US keeps
        // number formats the same on every device.
        Log.i(TAG, args.length == 0 ? format : String.format(Locale.US, format, args));
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
    }
}
