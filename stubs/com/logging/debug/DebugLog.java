// Stand-in for the debug-log SDK class com.logging.debug.DebugLog (not served by a registry):
// print writes to android.util.Log.
package com.logging.debug;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void print(String message) {
        Log.d(TAG, message);
    }
}
