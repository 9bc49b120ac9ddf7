/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at verbose, debug,
 * info, warn and error level, with no filtering of their own.
 */
package com.calrovio.util;

import android.util.Log;

/**
 * 日志输出，所有级别都写到 android.util.Log
 */
public class Logger {

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
