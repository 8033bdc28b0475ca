/*
 * Sends every log line under the single Android tag "FA.SDK" and moves each caller's own tag into
 * the message text as a bracketed prefix.
 */
package com.norrara.sdk.log;

import android.util.Log;

public class LogF {

    public final static String GLOBAL_TAG = "FA.SDK";

    public static void i(String TAG, String msg) {
        Log.i(GLOBAL_TAG, buildMsg(TAG, msg));
    }

    public static void w(String TAG, String msg) {
        Log.w(GLOBAL_TAG, buildMsg(TAG, msg));
    }

    public static void w(String TAG, String msg, Throwable throwable) {
        Log.w(GLOBAL_TAG, buildMsg(TAG, msg), throwable);
    }

    public static void e(String TAG, String msg) {
        Log.e(GLOBAL_TAG, buildMsg(TAG, msg));
    }

    public static void e(String TAG, String msg, Throwable throwable) {
        Log.e(GLOBAL_TAG, buildMsg(TAG, msg), throwable);
    }

    /**
     * Example: tag "GeoApi" with message "Requesting" gives "[GeoApi] Requesting".
     */
    private static String buildMsg(String TAG, String msg) {
        return "[" + TAG + "] " + msg;
    }
}
