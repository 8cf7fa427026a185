/*
 * Passes each message to the Log method of the same level; String.valueOf turns a null message
 * into the text "null".
 */
package com.renlalio.exam.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class SimpleLog {
    /**
     * Used only by e(Throwable), which also logs the stack trace.
     */
    private static final String TAG = "exam";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
