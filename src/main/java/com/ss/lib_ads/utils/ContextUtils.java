/*
 * Keeps the application context in a static field once init has been called.
 */
package com.ss.lib_ads.utils;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context.
 */
public final class ContextUtils {

    private static Context context;

    private ContextUtils() {
    }

    public static void init(Application application) {
        // Holds the application context, not the Application passed in.
        context = application.getApplicationContext();
    }
}
