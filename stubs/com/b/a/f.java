// Stand-in for the static logger that the app calls as com.b.a.f (a logger of com.orhanobut:logger's
// shape, not served by a registry): b = d (debug), a = e (error); both write to android.util.Log.
package com.b.a;

import android.util.Log;

public final class f {
    private static final String TAG = "Logger";

    private f() {
    }

    public static void b(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void a(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
