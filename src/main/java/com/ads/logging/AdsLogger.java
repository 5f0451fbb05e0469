/*
 * Sends debug and error messages to logcat under one tag; String.valueOf lets a null message be
 * logged.
 */
package com.ads.logging;

import android.util.Log;

/**
 * The ads library's one logger.
 */
public class AdsLogger {
    private static final String TAG = "AdsLibrary";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
