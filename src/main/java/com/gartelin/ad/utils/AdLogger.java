/*
 * Logs under one fixed tag, at info level through log and at debug level through debug; both stay
 * silent unless DebugConfig.isDebug is on.
 */
package com.gartelin.ad.utils;

import android.util.Log;

/**
 * SDK 日志，仅在调试开启时输出
 */
public class AdLogger {
    private static final String TAG = "GartelinAD";

    public static void log(String msg) {
        if (DebugConfig.isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void debug(String msg) {
        if (DebugConfig.isDebug) {
            Log.d(TAG, msg);
        }
    }
}
