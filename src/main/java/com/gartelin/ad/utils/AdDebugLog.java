/*
 * Writes a debug-level log under the caller's tag, only while DebugConfig.isDebug is true.
 */
package com.gartelin.ad.utils;

import android.util.Log;

/**
 * 带 tag 的调试日志，仅在调试开启时输出
 */
public class AdDebugLog {
    public static void log(String tag, String msg) {
        if (DebugConfig.isDebug) {
            Log.d(tag, msg);
        }
    }
}
