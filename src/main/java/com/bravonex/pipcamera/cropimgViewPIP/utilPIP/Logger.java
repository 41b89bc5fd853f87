/*
 * Static helpers that log at error and info level under one fixed Logcat tag, but only while the
 * public enabled flag is true. The flag starts false, so a caller must set it before any output
 * appears.
 */
package com.bravonex.pipcamera.cropimgViewPIP.utilPIP;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;

    private static final String TAG = "SimpleCropView";

    public static void e(String text) {
        if (!enabled) {
            return;
        }
        Log.e(TAG, text);
    }

    public static void e(String text, Throwable throwable) {
        if (!enabled) {
            return;
        }
        Log.e(TAG, text, throwable);
    }

    public static void i(String text) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, text);
    }

    public static void i(String text, Throwable throwable) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, text, throwable);
    }
}
