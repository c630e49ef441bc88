/*
 * Thin wrappers over android.util.Log at debug, error and info levels, using the tag HY unless one
 * is given. String.valueOf means a null message is logged as the text null instead of being passed
 * on as null.
 */
package com.mironia.utils;

import android.util.Log;

/**
 * SDK 日志输出
 */
public class HY_Log {
    public static final String TAG = "HY";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
