// Stand-in for the debug-log SDK class com.debug.log.DebugLog (not served by a registry):
// debug and error write to android.util.Log.
package com.debug.log;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
