// Stand-in for com.meidia.h.Cache, the native relay's cache (libcmedia.so, not available here).
package com.meidia.h;

import android.content.Context;

public class Cache {
    public Cache(Context context) {
    }
}
