/*
 * Global flag read by both loggers; setEnabled is an instance method but sets the flag for
 * everyone.
 */
package com.gartelin.ad.utils;

/**
 * SDK 调试开关
 */
public class DebugConfig {
    public static boolean isDebug = false;

    public void setEnabled(boolean enabled) {
        isDebug = enabled;
    }
}
