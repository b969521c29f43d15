/*
 * Wraps android.util.Log: d and log print only after setDebug(true), while e always prints.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

/**
 * 日志工具: log and d print only while debug is on.
 */
public final class LogUtils {

    private static final String TAG = "lib_ads";

    /**
     * Off until setDebug turns it on, so debug output is silent by default.
     */
    private static boolean debug = false;

    private LogUtils() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String msg) {
        // Writes under the shared lib_ads tag and is gated by debug just like d.
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
