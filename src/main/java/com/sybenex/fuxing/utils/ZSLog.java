/*
 * Writes info and error messages to Logcat under one tag. String.valueOf turns a null message into
 * the text "null".
 */
package com.sybenex.fuxing.utils;

import android.util.Log;

/**
 * 日志
 */
public class ZSLog {
    private static final String TAG = "fuxing";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
