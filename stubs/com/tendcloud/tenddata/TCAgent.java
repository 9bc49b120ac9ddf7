// Stand-in for TalkingData's com.tendcloud.tenddata.TCAgent (not served by a registry):
// analytics are not collected here, so every call records nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
    private TCAgent() {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }
}
